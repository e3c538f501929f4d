/*
 * Declares a topology's remote operations: ping answers with a Node, getTopology returns the
 * registered nodes, and register and unregister change that set.
 */
package zws.service.topology;

import java.rmi.RemoteException;
import zws.topology.Node;
import zws.topology.Topology;

/**
 * Business interface of the TopologyService bean.
 */
public interface TopologyService extends java.rmi.Remote {

	public Node ping() throws RemoteException;

	public Topology getTopology() throws RemoteException;

	public void register(Node n) throws RemoteException;

	public void unregister(String ip) throws RemoteException;

}
