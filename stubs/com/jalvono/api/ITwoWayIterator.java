/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the iterator over the rows of a table.
 */
package com.jalvono.api;

import java.util.Iterator;

public interface ITwoWayIterator extends Iterator {
}
