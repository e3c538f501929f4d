/*
 * Holds two objects in settable slots, either of which may be null; the no-argument constructor
 * leaves both null so they can be filled in later.
 */
package zws.util;

import java.io.Serializable;

/**
 * Two objects kept together.
 */
public class Pair implements Serializable {

  public Pair() {
  }

  public Pair(Object o0, Object o1) {
    object0 = o0;
    object1 = o1;
  }

  public Object getObject0() {
    return object0;
  }

  public void setObject0(Object o) {
    object0 = o;
  }

  public Object getObject1() {
    return object1;
  }

  public void setObject1(Object o) {
    object1 = o;
  }

  /**
   * Prints as "(a, b)", with a null slot shown as null.
   */
  public String toString() {
    return "(" + object0 + ", " + object1 + ")";
  }

  private Object object0 = null;
  private Object object1 = null;
}
// END OF FILE
