package zws.service.topology;

import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.topology.Node;
import zws.topology.Topology;

/**
 * Bean implementation class for Enterprise Bean: TopologyService
 */

public class TopologyServiceEJB implements javax.ejb.SessionBean, TopologyService {
	/**
	 * Get the local zero server
	 */
	public Node ping() throws java.rmi.RemoteException {
		try {
			return TopologySvc.ping();
		} catch (Exception e) {
			throw new java.rmi.RemoteException(Server.getName(), e);
		}
	}

	/**
	 * Gets the current topology you are a part of.
	 */
	public Topology getTopology() throws java.rmi.RemoteException {
		try {
			return TopologySvc.getTopology();
		} catch (Exception e) {
			throw new java.rmi.RemoteException(Server.getName(), e);
		}
	}

	/**
	 * Add a node to the current topology you are a part of.
	 */
	public void register(Node n) throws java.rmi.RemoteException {
		try {
			TopologySvc.register(n);
		} catch (Exception e) {
			throw new java.rmi.RemoteException(Server.getName(), e);
		}
	}

	/**
	 * Remove a node from the current topology you are a part of.
	 */
	public void unregister(String ip) throws java.rmi.RemoteException {
		try {
			TopologySvc.unregister(ip);
		} catch (Exception e) {
			throw new java.rmi.RemoteException(Server.getName(), e);
		}
	}

	public void ejbRemove() {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}

	public void ejbCreate() {
		try {
			Configurator.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) {
	}
}
