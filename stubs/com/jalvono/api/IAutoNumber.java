/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): an auto-number source of a class.
 */
package com.jalvono.api;

public interface IAutoNumber {
    String getName() throws APIException;
    String getNextNumber() throws APIException;
}
