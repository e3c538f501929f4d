/*
 * Declares a public class with no members, so it has only Java's implicit no-argument constructor.
 */
package zws.datasource.agile;

public class HarrisAgileSource {
}
