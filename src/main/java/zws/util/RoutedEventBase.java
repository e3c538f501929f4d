package zws.util;

import java.util.Collection;
import java.util.Vector;

import zws.data.Metadata;

/**
 * An event that happened to data of a datasource (its route: domain, server and
 * datasource), with the type of the event and the Metadata it concerns.
 */
public class RoutedEventBase extends RoutedDataBase {

    public String getType() {
        return type;
    }

    public void setType(String s) {
        type = s;
    }

    public void add(Metadata data) {
        metadata.add(data);
    }

    public Collection getMetadata() {
        return metadata;
    }

    public String toString() {
        return type + ": " + getDomainName() + "." + getServerName() + "." + getDatasourceName() + " " + metadata;
    }

    private String type = null;
    private Vector metadata = new Vector();
}
