/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): error and warning codes of the stand-in server.
 */
package com.jalvono.api;

public class ExceptionConstants {
    public static final Integer APDM_PENDINGCHANGE_ITEM_WARNING = new Integer(501);
    public static final Integer APDM_CHANGE_ADD_AFFECTEDITEM = new Integer(502);
    public static final Integer API_INVALID_PARAM = new Integer(1);
    public static final Integer API_NOT_FOUND = new Integer(2);
    public static final Integer API_DUPLICATE = new Integer(3);
    public static final Integer API_SESSION = new Integer(4);
}
