/*
 * Wraps a Metadata as a family instance whose XML tag is 'instance'.
 */
package zws.data;

public class MetadataFamilyInstanceBase extends MetadataBase implements MetadataFamilyInstance {

  public MetadataFamilyInstanceBase(Metadata data) {
    super(data);
  }

  protected String getXMLTag() {
    return "instance";
  }
}
// END OF FILE
