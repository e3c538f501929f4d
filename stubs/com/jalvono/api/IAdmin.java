/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the server's class administration.
 */
package com.jalvono.api;

public interface IAdmin {
    IAgileClass getAgileClass(Object classIdOrName) throws APIException;
    IAgileClass[] getAgileClasses(int objectType) throws APIException;
}
