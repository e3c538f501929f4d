package zws.origin;

import zws.Server;

/**
 * The origin of an Agile item: its unique id is
 * <pre>object-id|agile-class</pre>
 * which stays the same when the item is renumbered.
 */
public class AgileOrigin extends OriginBase {

  public AgileOrigin(String datasourceName, String objectID, String agileClass, String name) {
    setDomainName(Server.getDomainName());
    setServerName(Server.getName());
    setDatasourceType(TYPE);
    setDatasourceName(datasourceName);
    setUniqueID(objectID + delim + agileClass);
    setName(name);
  }

  public static final String TYPE = "agile";
}
// END OF FILE
