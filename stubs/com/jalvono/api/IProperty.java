/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a property of an attribute (Visible, Required: "Yes"/"No").
 */
package com.jalvono.api;

public interface IProperty {
    Object getValue() throws APIException;
}
