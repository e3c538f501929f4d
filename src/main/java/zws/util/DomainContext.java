package zws.util;

import java.io.Serializable;

import zws.Server;

/**
 * The domain and server within which a data space's package is loaded.
 */
public class DomainContext implements Serializable {

    public DomainContext() {
        domainName = Server.getDomainName();
        serverName = Server.getName();
    }

    public String getDomainName() {
        return domainName;
    }

    public String getServerName() {
        return serverName;
    }

    private String domainName;
    private String serverName;
}
