package zws.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * The attributes (field name and value) of a piece of data, its Origin, and the
 * sub-components and family instances it holds. Its string form is its XML form
 * (see <code>MetadataBase</code>).
 */
public interface Metadata extends Serializable {

  public String get(String key);

  public Map getAttributes();

  public String getName();

  public zws.origin.Origin getOrigin();

  public boolean hasSubComponents();

  public Collection getSubComponents();

  public void addSubComponent(MetadataSubComponent kid);

  public void addFamilyInstance(MetadataFamilyInstance member);
}
// END OF FILE
