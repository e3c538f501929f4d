package zws.service.topology;

import java.util.HashMap;
import java.util.Map;

import zws.topology.Node;
import zws.topology.NodeBase;
import zws.topology.Topology;
import zws.topology.TopologyBase;

/**
 * The topology this node is a part of: the nodes registered with it, by host.
 */
public class TopologySvc {
	/**
	 * This node.
	 */
	public static Node ping() {
		NodeBase n = new NodeBase();
		n.initialize();
		return n;
	}

	public static synchronized Topology getTopology() {
		return new TopologyBase(nodes.values());
	}

	public static synchronized void register(Node n) {
		nodes.put(n.getHostName(), n);
	}

	public static synchronized void unregister(String ip) {
		nodes.remove(ip);
	}

	private static Map nodes = new HashMap();
}
