/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the description of a page: its attributes.
 */
package com.jalvono.api;

public interface ITableDesc {
    IAttribute[] getAttributes() throws APIException;
}
