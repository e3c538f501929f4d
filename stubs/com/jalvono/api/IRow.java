/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a row of a table.
 */
package com.jalvono.api;

import java.util.Map;

public interface IRow {
    Object getValue(Object attribute) throws APIException;
    void setValues(Map values) throws APIException;
}
