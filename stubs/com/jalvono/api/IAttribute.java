/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): an attribute of a class.
 */
package com.jalvono.api;

public interface IAttribute {
    Object getId() throws APIException;
    String getName() throws APIException;
    int getMaxLength() throws APIException;
    IProperty getProperty(Object key) throws APIException;
}
