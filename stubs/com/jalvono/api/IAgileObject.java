/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): any object of the stand-in server.
 */
package com.jalvono.api;

public interface IAgileObject {
    String getName() throws APIException;
    Object getObjectId() throws APIException;
}
