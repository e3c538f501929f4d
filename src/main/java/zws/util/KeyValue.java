package zws.util;

import java.io.Serializable;

import zws.xml.util.XMLString;

/**
 * A value kept under a key (ex. a field name and its type).
 */
public class KeyValue implements Serializable {

  public KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public String toXML() {
    return "<key-value key=\"" + XMLString.escape(key) + "\" value=\"" + XMLString.escape(value) + "\"/>";
  }

  public String toString() {
    return key + "=" + value;
  }

  private String key = null;
  private String value = null;
}
// END OF FILE
