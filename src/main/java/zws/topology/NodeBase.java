/*
 * A Node whose name, domain and host stay null until initialize() copies them from Server; setName
 * and setHostName can later override two of them, but the domain has no setter.
 */
package zws.topology;

import zws.Server;

public class NodeBase implements Node {
	/**
	 * Describes this node: its server name, domain and address.
	 */
	public void initialize() {
		name = Server.getName();
		domainName = Server.getDomainName();
		hostName = Server.getIPAddress();
	}

	public String getName() { return name; }
	public void setName(String s) { name = s; }

	public String getDomainName() { return domainName; }

	public String getHostName() { return hostName; }
	public void setHostName(String s) { hostName = s; }

	private String name = null;
	private String domainName = null;
	private String hostName = null;
}
