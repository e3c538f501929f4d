/*
 * Holds a package's domain, server and name in settable fields that start null; toString() joins
 * them with dots, so domain d, server s and name p give "d.s.p", and an unset part prints as
 * "null".
 */
package zws.pkg;

public class DataPackageBase implements DataPackage {

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String s) {
        domainName = s;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String s) {
        serverName = s;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String toString() {
        return domainName + "." + serverName + "." + name;
    }

    private String domainName = null;
    private String serverName = null;
    private String name = null;
}
