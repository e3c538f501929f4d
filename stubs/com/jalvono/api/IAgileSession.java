/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a user's session with the stand-in server. Object types: 2 item, 3 change, -5 query.
 */
package com.jalvono.api;

public interface IAgileSession {
    IAdmin getAdminInstance() throws APIException;
    IAgileObject getObject(Object objectType, Object params) throws APIException;
    IAgileObject createObject(Object objectType, Object params) throws APIException;
    void disableWarning(Integer warning) throws APIException;
    boolean isOpen();
    void close();
}
