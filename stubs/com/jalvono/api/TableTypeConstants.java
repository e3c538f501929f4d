/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the pages (title block / cover page, page two, page three).
 */
package com.jalvono.api;

public class TableTypeConstants {
    public static final Integer TYPE_PAGE_ONE = new Integer(1);
    public static final Integer TYPE_PAGE_TWO = new Integer(2);
    public static final Integer TYPE_PAGE_THREE = new Integer(3);
}
