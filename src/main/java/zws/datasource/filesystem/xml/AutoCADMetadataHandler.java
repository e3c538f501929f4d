/*
 * Fills a caller-supplied MetadataBase from SAX parse events by handing the attributes of any
 * element named metadata, matched case-insensitively, to loadAttributes; all other elements are
 * ignored.
 */
package zws.datasource.filesystem.xml;

import org.xml.sax.Attributes;

import zws.data.MetadataBase;

public class AutoCADMetadataHandler extends FileSystemResultHandler {
  
  public void startElement(String uri, String name, String qName, Attributes atts) {

    if (qName.equalsIgnoreCase("metadata")) {
      // setMetadata must be called before parsing so this has a target object to fill.
      loadAttributes(metadata, atts);
      return;
    }    
  }

  /**
   * @param value The metadata to set.
   */
  public void setMetadata(MetadataBase value) {
    this.metadata = value;
  }
  /**
   * @return Returns the metadata.
   */
  public MetadataBase getMetadata() {
    return metadata;
  }

  private MetadataBase metadata = null;
}
