package zws.pkg;

import java.io.Serializable;

/**
 * Names a package of data made by a node: the domain and the server (node)
 * where it was made, and the package's name.
 */
public interface DataPackage extends Serializable {

    public String getDomainName();

    public String getServerName();

    public String getName();
}
