/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): an item (part, document); setRevision(change) shows it as the change makes it (redlines).
 */
package com.jalvono.api;

import java.util.Map;

public interface IItem extends IDataObject {
    String getRevision() throws APIException;
    Map getRevisions() throws APIException;
    void setRevision(Object change) throws APIException;
}
