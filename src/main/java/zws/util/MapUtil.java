package zws.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps held inside maps.
 */
public class MapUtil {

  /**
   * answers the Map held in the map under the key, putting a new one there first if there is none.
   */
  public static Map getMapFromMap(Map m, Object key) {
    Map value = (Map) m.get(key);
    if (null == value) {
      value = new HashMap();
      m.put(key, value);
    }
    return value;
  }

  /**
   * answers the Pair held in the map under the key, putting a new one there first if there is none.
   */
  public static Pair getPairFromMap(Map m, Object key) {
    Pair value = (Pair) m.get(key);
    if (null == value) {
      value = new Pair();
      m.put(key, value);
    }
    return value;
  }
}
// END OF FILE
