package zws.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import zws.application.Names;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.exception.InvalidSyntax;
import zws.exception.NameNotFound;

public class MetadataUtil {

  /**
   * sorts the metadata by the date they were created on (their CREATED_ON field):
   * the keys of the map are the dates in the form "yyyy/MM/dd HH:mm:ss" (metadata
   * without a date come first, under ""), each value is the list of the metadata
   * created at that time, in the order they came.
   */
  public static SortedMap organizeChronologically(Collection metadata) {
    SortedMap m = new TreeMap();
    if (null == metadata) {
      return m;
    }
    for (Iterator i = metadata.iterator(); i.hasNext();) {
      Metadata data = (Metadata) i.next();
      String key = sortableDate(data.get(MetadataBase.CREATED_ON));
      List bucket = (List) m.get(key);
      if (null == bucket) {
        bucket = new ArrayList();
        m.put(key, bucket);
      }
      bucket.add(data);
    }
    return m;
  }

  /**
   * reads a date written as year, month, day, hours, minutes, seconds (ex. "2004.5.12.10.22.33",
   * "2004/05/12 10:22:33", "2004-05-12T10:22:33") or month, day, year (ex. "05/12/2004 10:22:33")
   * and answers it as "yyyy/MM/dd HH:mm:ss".
   */
  private static String sortableDate(String date) {
    if (null == date) {
      return "";
    }
    List n = new ArrayList();
    StringBuffer digits = new StringBuffer();
    for (int idx = 0; idx <= date.length(); idx++) {
      if (idx < date.length() && Character.isDigit(date.charAt(idx))) {
        digits.append(date.charAt(idx));
      } else if (digits.length() > 0) {
        n.add(digits.toString());
        digits.setLength(0);
      }
    }
    while (n.size() < 6) {
      n.add("0");
    }
    if (((String) n.get(0)).length() < 4 && ((String) n.get(2)).length() == 4) {
      n.add(0, n.remove(2));
    }
    return pad(n.get(0), 4) + "/" + pad(n.get(1), 2) + "/" + pad(n.get(2), 2) + " "
      + pad(n.get(3), 2) + ":" + pad(n.get(4), 2) + ":" + pad(n.get(5), 2);
  }

  private static String pad(Object number, int length) {
    String s = number.toString();
    while (s.length() < length) {
      s = "0" + s;
    }
    return s;
  }

  /**
   * makes a name by the naming grammar: the grammar is literal text in which each
   * field reference {field-name} stands for the value of that field of the metadata
   * (ex. "start-{type}.prt").
   *
   * @throws NameNotFound if the metadata has no value for a referenced field
   * @throws InvalidSyntax if a field reference is not closed
   */
  public static String parseNamingGrammar(Metadata data, String grammar) throws InvalidSyntax, NameNotFound {
    StringBuffer name = new StringBuffer();
    int pos = 0;
    int start;
    while (-1 != (start = grammar.indexOf(Names.VALUE_REF_START, pos))) {
      int end = grammar.indexOf(Names.VALUE_REF_END, start);
      if (-1 == end) {
        throw new InvalidSyntax(grammar + ": " + Names.VALUE_REF_END + " expected after position " + start);
      }
      String field = grammar.substring(start + Names.VALUE_REF_START.length(), end).trim();
      String value = data.get(field);
      if (null == value) {
        throw new NameNotFound(field);
      }
      name.append(grammar.substring(pos, start)).append(value);
      pos = end + Names.VALUE_REF_END.length();
    }
    return name.append(grammar.substring(pos)).toString();
  }
}
// END OF FILE
