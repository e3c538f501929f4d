/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a class (base class, class or subclass) with its attributes, pages and auto-number sources.
 */
package com.jalvono.api;

public interface IAgileClass {
    String getName() throws APIException;
    Object getId() throws APIException;
    IAttribute getAttribute(Object key) throws APIException;
    ITableDesc getTableDescriptor(Object pageType) throws APIException;
    IAutoNumber[] getAutoNumberSources() throws APIException;
}
