package zws.xml.util;

/**
 * Turns strings into XML names and XML attribute/text values.
 */
public class XMLString {

  /**
   * answers the string as an XML name: every character that may not appear in
   * an XML name becomes a '-', and a name that does not start with a letter or
   * '_' is prefixed with '_'.
   */
  public static String asXMLName(String s) {
    StringBuffer b = new StringBuffer();
    for (int idx = 0; idx < s.length(); idx++) {
      char c = s.charAt(idx);
      if (Character.isLetterOrDigit(c) || '-' == c || '_' == c || '.' == c) {
        b.append(c);
      } else {
        b.append('-');
      }
    }
    if (0 == b.length() || !(Character.isLetter(b.charAt(0)) || '_' == b.charAt(0))) {
      b.insert(0, '_');
    }
    return b.toString();
  }

  /**
   * escapes the characters that may not appear as such in XML text or in an attribute value.
   */
  public static String escape(String s) {
    if (null == s) {
      return "";
    }
    StringBuffer b = new StringBuffer();
    for (int idx = 0; idx < s.length(); idx++) {
      char c = s.charAt(idx);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&apos;"); break;
        case '\n': b.append("&#10;"); break;
        case '\r': b.append("&#13;"); break;
        case '\t': b.append("&#9;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
// END OF FILE
