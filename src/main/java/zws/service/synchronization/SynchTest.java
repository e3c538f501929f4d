/*
 * Declares an empty public class in the synchronization package.
 */
package zws.service.synchronization;

public class SynchTest {
}
