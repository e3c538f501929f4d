/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a table of an object (BOM, redline BOM, where used, attachments, pending changes, affected items) or of query results.
 */
package com.jalvono.api;

import java.util.Iterator;

public interface ITable {
    int size() throws APIException;
    IRow createRow(Object param) throws APIException;
    boolean removeRow(IRow row) throws APIException;
    ITwoWayIterator getTableIterator() throws APIException;
    Iterator getReferentIterator() throws APIException;
}
