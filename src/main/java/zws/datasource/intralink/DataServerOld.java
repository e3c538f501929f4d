/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package zws.datasource.intralink;

public class DataServerOld 
{
}
