/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): attribute property keys.
 */
package com.jalvono.api;

public class PropertyConstants {
    public static final Integer PROP_VISIBLE = new Integer(1);
    public static final Integer PROP_REQUIRED = new Integer(2);
}
