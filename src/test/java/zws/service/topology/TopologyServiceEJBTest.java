/*
 * Exercises the TopologyService looked up in the embedded node. ping answers with this node, and
 * register and unregister add and drop a host in the topology. Running the topology Test program
 * is expected to drop the local host. hosts() reads the topology again after each step.
 */
package zws.service.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.Server;
import zws.topology.Node;
import zws.topology.NodeBase;

public class TopologyServiceEJBTest {

	/**
	 * Collects the host name of every node, read anew on each call so each check sees the latest
	 * register or unregister.
	 */
	private static Collection hosts(TopologyService service) throws Exception {
		Collection hosts = new ArrayList();
		for (Iterator i = service.getTopology().getNodes().iterator(); i.hasNext(); ) {
			hosts.add(((Node) i.next()).getHostName());
		}
		return hosts;
	}

	@Test
	public void pingAnswersThisNodeAndRegisterChangesTheTopology() throws Exception {
		TopologyService service = (TopologyService) EmbeddedNode.lookup("TopologyService");
		Node me = service.ping();
		assertEquals(Server.getName(), me.getName());
		assertEquals(Server.getDomainName(), me.getDomainName());
		// The embedded node reports the loopback address as its host.
		assertEquals("127.0.0.1", me.getHostName());

		NodeBase other = new NodeBase();
		other.setHostName("node1.example");
		service.register(other);
		assertTrue(hosts(service).contains("node1.example"));
		service.unregister("node1.example");
		assertFalse(hosts(service).contains("node1.example"));
	}

	@Test
	public void testMainReachesTheNodesAndUnregistersTheFirst() throws Exception {
		TopologyService service = (TopologyService) EmbeddedNode.lookup("TopologyService");
		service.register(service.ping());
		assertTrue(hosts(service).contains("127.0.0.1"));
		// n0..n2 at node0..2.example: all this node (node-address settings); n2 unregisters n0's host
		zws.service.topology.Test.main(new String[0]);
		assertFalse(hosts(service).contains("127.0.0.1"));
	}
}
