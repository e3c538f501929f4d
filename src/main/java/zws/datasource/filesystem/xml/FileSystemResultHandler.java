/*
 * Base SAX handler for file-system query results: it holds a Storable and a FileSystemSource that
 * callers set through the setters, and it gives subclasses a helper that copies XML attributes
 * into metadata. Results are not kept here; getResults reads them from the Storable.
 */
package zws.datasource.filesystem.xml;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import zws.data.MetadataBase;
import zws.datasource.filesystem.FileSystemSource;
import zws.util.Storable;

public class FileSystemResultHandler extends DefaultHandler 
{
  //--------------------------------------------------------------------------
  // XML helper methods
  
  protected void loadAttributes(MetadataBase metadata, Attributes atts) {
    // Each attribute except one whose qualified name is "name", in any letter case, is copied
    // under its qualified name, so "Name" and "NAME" are skipped as well.
    for (int idx = 0; idx < atts.getLength(); idx++) {
      if (!atts.getQName(idx).equalsIgnoreCase("name")) {
        metadata.set(atts.getQName(idx), atts.getValue(idx));
      }            
    }    
  }
  
  //--------------------------------------------------------------------------
  // Collection access methods

  /**
   * @return Returns the storable.
   */
  public Storable getStorable() {
    return storable;
  }
  /**
   * @param value The storable to set.
   */
  public void setStorable(Storable value) {
    this.storable = value;
  }
  private Storable storable = null;

  /**
   * @return Returns the datasource.
   */
  public FileSystemSource getDatasource() {
    return datasource;
  }
  /**
   * @param value The datasource to set.
   */
  public void setDatasource(FileSystemSource value) {
    this.datasource = value;
  }
  private FileSystemSource datasource = null;
  
  public Collection getResults() {
    // Delegates to the Storable, so setStorable must be called before this; while the field is
    // still null this throws NullPointerException.
    return storable.getResults();
  }
  


}
