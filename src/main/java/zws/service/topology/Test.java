/*
 * Drives three topology clients: builds three nodes, pings each one's service, and asks the third
 * node's service to drop the first node by host name.
 */
package zws.service.topology;

import zws.TopologyClient;
import zws.topology.Node;
import zws.topology.NodeBase;

public class Test {
	public static void main(String[] args) {
		Test t = new Test();
		t.run();
	}

	public void run() {
		try {
			Node n0 = newNode("n0", "node0.example");
			Node n1 = newNode("n1", "node1.example");
			Node n2 = newNode("n2", "node2.example");

			TopologyClient n0Service = TopologyClient.getClient(n0);
			TopologyClient n1Service = TopologyClient.getClient(n1);
			TopologyClient n2Service = TopologyClient.getClient(n2);

			// Each ping result replaces the locally built node, so the host name unregistered
			// below is the one the first service reported.
			n0 = n0Service.ping();
			n1 = n1Service.ping();
			n2 = n2Service.ping();

			n2Service.unregister(n0.getHostName());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
	}

	private Node newNode(String alias, String host) {
		NodeBase n = new NodeBase();
		n.initialize();
		n.setName(alias);
		n.setHostName(host);

		return n;
	}

}
