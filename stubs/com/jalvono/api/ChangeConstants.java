/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the change classes, tables and attributes
 * of the in-memory stand-in server (see Store).
 */
package com.jalvono.api;

public class ChangeConstants {
    public static final Integer CLASS_ECO = new Integer(20101);

    public static final Integer TABLE_AFFECTEDITEMS = new Integer(201);

    public static final Integer ATT_COVER_PAGE_DESCRIPTION = new Integer(2002);
    public static final Integer ATT_COVER_PAGE_STATUS = new Integer(2003);
    public static final Integer ATT_COVER_PAGE_WORKFLOW = new Integer(2004);
    public static final Integer ATT_COVER_PAGE_CHANGE_ANALYST = new Integer(2005);

    public static final Integer ATT_AFFECTED_ITEMS_ITEM_NUMBER = new Integer(3001);
    public static final Integer ATT_AFFECTED_ITEMS_ITEM_DESCRIPTION = new Integer(3002);
    public static final Integer ATT_AFFECTED_ITEMS_OLD_REV = new Integer(3003);
    public static final Integer ATT_AFFECTED_ITEMS_NEW_REV = new Integer(3004);
    public static final Integer ATT_AFFECTED_ITEMS_OLD_LIFECYCLE_PHASE = new Integer(3005);
    public static final Integer ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE = new Integer(3006);
}
