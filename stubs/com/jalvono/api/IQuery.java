/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a search over the objects of a class; criteria like "[Number] like $0 and [2002] == $1".
 */
package com.jalvono.api;

public interface IQuery extends IAgileObject {
    void setCaseSensitive(boolean caseSensitive) throws APIException;
    void setCriteria(String criteria) throws APIException;
    void setCriteria(String criteria, Object[] params) throws APIException;
    ITable execute() throws APIException;
}
