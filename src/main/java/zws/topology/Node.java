package zws.topology;

import java.io.Serializable;

/**
 * A node of the DesignState topology: a server of a domain, reached at its host.
 */
public interface Node extends Serializable {
	public String getName();

	public String getDomainName();

	public String getHostName();
}
