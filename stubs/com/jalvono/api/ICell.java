/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the value of one attribute of an object.
 */
package com.jalvono.api;

public interface ICell {
    void setValue(Object value) throws APIException;
    IAgileList getAvailableValues() throws APIException;
}
