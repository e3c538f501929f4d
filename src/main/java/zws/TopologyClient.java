/*
 * Wraps the TopologyService bean of a remote node. getClient looks the bean up by the node's host
 * name, and each other method passes its call straight to that bean.
 */
package zws;

import java.rmi.RemoteException;

import javax.naming.NamingException;

import zws.service.topology.TopologyService;
import zws.topology.Node;
import zws.topology.Topology;

/**
 * Calls the TopologyService of a node, at the node's host.
 */
public class TopologyClient {
  /**
   * ServiceLocator resolves the host name through its node-address setting if one exists;
   * otherwise it uses the name itself, with server-port appended when no port is given.
   */
  public static TopologyClient getClient(Node n) throws NamingException {
    return new TopologyClient((TopologyService)ServiceLocator.find(n.getHostName(), "TopologyService"));
  }

  private TopologyClient(TopologyService service) {
    this.service = service;
  }

  public Node ping() throws RemoteException { return service.ping(); }

  public Topology getTopology() throws RemoteException { return service.getTopology(); }

  public void register(Node n) throws RemoteException { service.register(n); }

  public void unregister(String ip) throws RemoteException { service.unregister(ip); }

  private TopologyService service = null;
}
// END OF FILE
