/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a list of values (and an entry of one); its selection.
 */
package com.jalvono.api;

public interface IAgileList {
    Object[] getChildren() throws APIException;
    void setSelection(Object[] selection) throws APIException;
}
