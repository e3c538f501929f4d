package zws.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import zws.origin.Origin;
import zws.xml.util.XMLString;

/**
 * Metadata kept in memory. Its XML form (answered by <code>toString()</code>, read
 * back by <code>zws.datasource.pkg.MetadataHandler</code>) is
 * <pre>
 * &lt;metadata origin="domain|server|type|datasource|unique-id|name" name="..." field="value" ...&gt;
 *   &lt;instance ...&gt;...&lt;/instance&gt;
 *   &lt;sub-component quantity="2" ...&gt;...&lt;/sub-component&gt;
 * &lt;/metadata&gt;
 * </pre>
 */
public class MetadataBase implements Metadata {

  public MetadataBase() {
  }

  /**
   * a copy of the data: its origin, attributes, sub-components and family instances.
   */
  public MetadataBase(Metadata data) {
    setOrigin(data.getOrigin());
    attributes.putAll(data.getAttributes());
    subComponents.addAll(data.getSubComponents());
    if (data instanceof MetadataBase) {
      familyInstances.addAll(((MetadataBase) data).familyInstances);
    }
  }

  public String get(String key) {
    return (String) attributes.get(key);
  }

  public void set(String key, String value) {
    attributes.put(key, value);
  }

  public Map getAttributes() {
    return attributes;
  }

  public String getName() {
    return get(NAME);
  }

  public void setName(String s) {
    set(NAME, s);
  }

  public Origin getOrigin() {
    return origin;
  }

  public void setOrigin(Origin o) {
    origin = o;
  }

  /**
   * copies the attributes of the data into this one (they replace attributes of the same name).
   */
  public void merge(Metadata data) {
    attributes.putAll(data.getAttributes());
  }

  /**
   * copies the attributes of the data into this one, each under the name "prefix.field".
   */
  public void merge(String prefix, Metadata data) {
    for (Iterator i = data.getAttributes().entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      attributes.put(prefix + "." + e.getKey(), e.getValue());
    }
  }

  public boolean hasSubComponents() {
    return !subComponents.isEmpty();
  }

  public Collection getSubComponents() {
    return subComponents;
  }

  public void addSubComponent(MetadataSubComponent kid) {
    subComponents.add(kid);
  }

  public void addFamilyInstance(MetadataFamilyInstance member) {
    familyInstances.add(member);
  }

  /**
   * @return the name of the XML element of this kind of metadata
   */
  protected String getXMLTag() {
    return "metadata";
  }

  /**
   * @return the XML form of this metadata
   */
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append('<').append(getXMLTag());
    if (null != origin) {
      b.append(" origin=\"").append(XMLString.escape(origin.toString())).append('"');
    }
    for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      if (null != e.getValue()) {
        b.append(' ').append(XMLString.asXMLName(e.getKey().toString()))
         .append("=\"").append(XMLString.escape(e.getValue().toString())).append('"');
      }
    }
    if (familyInstances.isEmpty() && subComponents.isEmpty()) {
      return b.append("/>").toString();
    }
    b.append('>');
    for (Iterator i = familyInstances.iterator(); i.hasNext();) {
      b.append(i.next());
    }
    for (Iterator i = subComponents.iterator(); i.hasNext();) {
      b.append(i.next());
    }
    return b.append("</").append(getXMLTag()).append('>').toString();
  }

  public static String NAME = "name";
  public static String REVISION = "revision";
  public static String VERSION = "version";
  public static String BRANCH = "branch";
  public static String CREATED_ON = "created-on";

  private Origin origin = null;
  private Map attributes = new LinkedHashMap();
  private Collection subComponents = new Vector();
  private Collection familyInstances = new Vector();
}
// END OF FILE
