/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the item classes, tables and attributes
 * of the in-memory stand-in server (see Store).
 */
package com.jalvono.api;

public class ItemConstants {
    public static final Integer CLASS_ITEM_BASE_CLASS = new Integer(10000);
    public static final Integer CLASS_PARTS_CLASS = new Integer(10100);
    public static final Integer CLASS_PART = new Integer(10101);

    public static final Integer TABLE_BOM = new Integer(101);
    public static final Integer TABLE_REDLINEBOM = new Integer(102);
    public static final Integer TABLE_WHEREUSED = new Integer(103);
    public static final Integer TABLE_ATTACHMENTS = new Integer(104);
    public static final Integer TABLE_PENDINGCHANGES = new Integer(105);

    public static final Integer ATT_TITLE_BLOCK_NUMBER = new Integer(1001);
    public static final Integer ATT_TITLE_BLOCK_DESCRIPTION = new Integer(1002);
    public static final Integer ATT_TITLE_BLOCK_LIFECYCLE_PHASE = new Integer(1004);
    public static final Integer ATT_TITLE_BLOCK_REV_RELEASE_DATE = new Integer(1005);

    public static final Integer ATT_BOM_ITEM_NUMBER = new Integer(4001);
    public static final Integer ATT_BOM_QTY = new Integer(4002);
    public static final Integer ATT_WHERE_USED_ITEM_NUMBER = new Integer(4101);
    public static final Integer ATT_ATTACHMENTS_FILE_NAME = new Integer(5001);
    public static final Integer ATT_ATTACHMENTS_FILE_DESCRIPTION = new Integer(5002);
    public static final Integer ATT_PENDING_CHANGES_NUMBER = new Integer(6001);
}
