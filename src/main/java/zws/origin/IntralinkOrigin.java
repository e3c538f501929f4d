package zws.origin;

/**
 * The origin of a version of a Pro/INTRALINK object: its unique id is
 * <pre>created-on|branch|revision|version</pre>
 * (created-on in milliseconds, as IntralinkSource.parseDate answers it).
 */
public class IntralinkOrigin extends OriginBase {

  public IntralinkOrigin() {
    super();
  }

  /**
   * the Intralink origin of the same data (ex. an origin read by the intralinkSQL search).
   */
  public IntralinkOrigin(Origin o) {
    setDomainName(o.getDomainName());
    setServerName(o.getServerName());
    setDatasourceType(o.getDatasourceType());
    setDatasourceName(o.getDatasourceName());
    setUniqueID(o.getUniqueID());
    setName(o.getName());
  }

  public String getCreatedOn() { return part(0); }

  public String getBranch() { return part(1); }

  public String getRevision() { return part(2); }

  public String getVersion() { return part(3); }

  private String part(int idx) {
    String[] parts = String.valueOf(getUniqueID()).split("\\" + delim, -1);
    return (idx < parts.length) ? parts[idx] : null;
  }

  /**
   * versions are in the order they were created in.
   */
  public boolean isEarlier(Origin o) {
    if (!(o instanceof IntralinkOrigin)) {
      return super.isEarlier(o);
    }
    try {
      return Long.parseLong(getCreatedOn()) < Long.parseLong(((IntralinkOrigin) o).getCreatedOn());
    } catch (NumberFormatException e) {
      return super.isEarlier(o);
    }
  }
}
