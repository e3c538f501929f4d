/*
 * Keeps its own copy of the given nodes, so later changes to the source collection do not affect
 * it.
 */
package zws.topology;

import java.util.ArrayList;
import java.util.Collection;

public class TopologyBase implements Topology {
	public TopologyBase(Collection nodes) {
		this.nodes = new ArrayList(nodes);
	}

	public Collection getNodes() { return nodes; }

	private Collection nodes = null;
}
