package zws.util;

import java.io.Serializable;

import zws.exception.UnsupportedOperation;

/**
 * Data with its route: the domain, the server (node) and the datasource
 * it belongs to, and its name.
 */
public class RoutedDataBase implements Serializable, Cloneable {

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String s) {
    domainName = s;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String s) {
    serverName = s;
  }

  public String getDatasourceName() {
    return datasourceName;
  }

  public void setDatasourceName(String s) {
    datasourceName = s;
  }

  public String getName() {
    return name;
  }

  public void setName(String s) {
    name = s;
  }

  /**
   * @return a copy of this object, sharing its field values.
   */
  public Object copy() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new UnsupportedOperation("copy", e.getMessage());
    }
  }

  private String domainName = null;
  private String serverName = null;
  private String datasourceName = null;
  private String name = null;
}
// END OF FILE
