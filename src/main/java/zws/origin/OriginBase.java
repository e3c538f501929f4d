package zws.origin;

import zws.util.RoutedDataBase;

public class OriginBase extends RoutedDataBase implements Origin {

  public String getDatasourceType() {
    return datasourceType;
  }

  public void setDatasourceType(String s) {
    datasourceType = s;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public void setUniqueID(String s) {
    uniqueID = s;
  }

  public String getUniqueIDDisplay() {
    return getDatasourceName() + ":" + getName() + " [" + getUniqueID() + "]";
  }

  /**
   * unique ids of a datasource grow with time; subclasses whose ids do not override this.
   */
  public boolean isEarlier(Origin o) {
    return String.valueOf(getUniqueID()).compareTo(String.valueOf(o.getUniqueID())) < 0;
  }

  /**
   * @return the string form of this origin, read back by <code>OriginMaker.materialize(String)</code>
   */
  public String toString() {
    return new StringBuffer()
      .append(getDomainName()).append(delim)
      .append(getServerName()).append(delim)
      .append(getDatasourceType()).append(delim)
      .append(getDatasourceName()).append(delim)
      .append(null == getUniqueID() ? "" : getUniqueID()).append(delim)
      .append(getName()).toString();
  }

  private String datasourceType = null;
  private String uniqueID = null;
}
// END OF FILE
