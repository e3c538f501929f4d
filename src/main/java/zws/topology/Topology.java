package zws.topology;

import java.io.Serializable;
import java.util.Collection;

/**
 * The nodes registered in the topology a node is a part of.
 */
public interface Topology extends Serializable {
	public Collection getNodes();
}
