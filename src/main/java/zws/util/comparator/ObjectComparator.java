package zws.util.comparator;

import java.util.Comparator;

/**
 * Orders objects by their string form.
 */
public class ObjectComparator implements Comparator, java.io.Serializable {

  public int compare(Object o0, Object o1) {
    return String.valueOf(o0).compareTo(String.valueOf(o1));
  }
}
// END OF FILE
