/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): an object with attributes and tables (item or change).
 */
package com.jalvono.api;

import java.util.Map;

public interface IDataObject extends IAgileObject {
    IAgileClass getAgileClass() throws APIException;
    Object getValue(Object attribute) throws APIException;
    void setValue(Object attribute, Object value) throws APIException;
    void setValues(Map values) throws APIException;
    ICell getCell(Object attribute) throws APIException;
    ITable getTable(Object tableId) throws APIException;
    void delete() throws APIException;
    boolean isDeleted() throws APIException;
}
