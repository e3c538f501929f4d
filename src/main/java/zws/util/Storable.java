package zws.util;

import java.util.Collection;

import zws.log.failure.Failure;
import zws.log.warning.Warning;

/**
 * Something that stores the results of its work (ex. the items a search finds or
 * the files an operation writes) and logs the failures and warnings it meets.
 */
public interface Storable {

  /**
   * stores into a new, empty collection.
   */
  public void initializeStorage() throws Exception;

  /**
   * stores into the collection.
   */
  public void initializeStorage(Collection c) throws Exception;

  /**
   * forgets the failures and warnings logged so far.
   */
  public void resetStorage();

  public void store(Object o) throws Exception;

  public Collection getResults();

  /**
   * logs the failure; throws it if so asked (see <code>throwOnFailure</code>).
   */
  public void log(Failure f) throws Exception;

  public void log(Warning w);

  public Collection getFailures();

  public Collection getWarnings();

  /**
   * @param b whether to throw a failure as it is logged (true by default) or only to keep it
   */
  public void throwOnFailure(boolean b);
}
// END OF FILE
