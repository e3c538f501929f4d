/*
 * Holds four objects fixed at construction: there are getters but no setters, so the slots cannot
 * change after the object is made, although the objects in them may.
 */
package zws.util;

import java.io.Serializable;

/**
 * Four objects kept together.
 */
public class Quadrouplet implements Serializable {

  public Quadrouplet(Object o0, Object o1, Object o2, Object o3) {
    object0 = o0;
    object1 = o1;
    object2 = o2;
    object3 = o3;
  }

  public Object getObject0() {
    return object0;
  }

  public Object getObject1() {
    return object1;
  }

  public Object getObject2() {
    return object2;
  }

  public Object getObject3() {
    return object3;
  }

  private Object object0 = null;
  private Object object1 = null;
  private Object object2 = null;
  private Object object3 = null;
}
// END OF FILE
