package zws.service.space;

import javax.naming.NamingException;

import zws.ServiceLocator;

/**
 * Finds the DataSpaceService of the node of the given server name.
 */
public class EJBLocator {
  public static DataSpaceService findService(String serverName) throws NamingException {
    return (DataSpaceService)ServiceLocator.find(serverName, "DataSpaceService");
  }
}
// END OF FILE
