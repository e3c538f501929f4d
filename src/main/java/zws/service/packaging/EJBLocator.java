package zws.service.packaging;

import javax.naming.NamingException;

import zws.ServiceLocator;

/**
 * Finds the PackagingService of the node of the given server name.
 */
public class EJBLocator {
  public static PackagingService findService(String serverName) throws NamingException {
    return (PackagingService)ServiceLocator.find(serverName, "PackagingService");
  }
}
// END OF FILE
