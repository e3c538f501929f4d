/*
 * Keeps an operation's results in one replaceable collection and its failures and warnings in two
 * lists, and decides whether logging a failure also throws. Results stay null until the first
 * store() or an initializeStorage() call, and resetStorage() empties only the failure and warning
 * lists. clone() gives each copy its own empty state, so a copy and its source share no lists.
 */
package zws.op;

import java.util.Collection;
import java.util.Vector;

import zws.log.failure.Failure;
import zws.log.warning.Warning;
import zws.util.Storable;

/**
 * An operation that stores a list of results and logs the failures and warnings it meets.
 */
public abstract class ListOpBase extends OpBase implements Storable, Cloneable {

  public void initializeStorage() throws Exception {
    initializeStorage(new Vector());
  }

  public void initializeStorage(Collection c) throws Exception {
    results = c;
  }

  public void resetStorage() {
    failures.clear();
    warnings.clear();
  }

  public void store(Object o) throws Exception {
    if (null == results) {
      results = new Vector();
    }
    results.add(o);
  }

  public Collection getResults() {
    return results;
  }

  /**
   * The failure is recorded before any throw, so getFailures() holds it even when this call
   * throws: its own exception if it has one, otherwise a new Exception carrying its message key.
   */
  public void log(Failure f) throws Exception {
    failures.add(f);
    if (!throwOnFailure) {
      return;
    }
    if (null != f.getException()) {
      throw f.getException();
    }
    throw new Exception(f.getMessageKey());
  }

  public void log(Warning w) {
    warnings.add(w);
  }

  public Collection getFailures() {
    return failures;
  }

  public Collection getWarnings() {
    return warnings;
  }

  public void throwOnFailure(boolean b) {
    throwOnFailure = b;
  }

  /**
   * a copy of this operation with its own results, failures and warnings.
   */
  protected Object clone() throws CloneNotSupportedException {
    ListOpBase op = (ListOpBase) super.clone();
    // A null results field makes the copy's first store() create a new Vector rather than add to
    // the source's collection.
    op.results = null;
    op.failures = new Vector();
    op.warnings = new Vector();
    return op;
  }

  private Collection results = null;
  private Collection failures = new Vector();
  private Collection warnings = new Vector();
  private boolean throwOnFailure = true;
}
// END OF FILE
