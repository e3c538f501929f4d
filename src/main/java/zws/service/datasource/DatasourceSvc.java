package zws.service.datasource;

import zws.datasource.Datasource;
import zws.exception.DuplicateName;
import zws.exception.InvalidConfiguration;
import zws.exception.NameNotFound;
import zws.service.PrototypeSvc;

/**
 * The datasources of this node, by name.
 */
public class DatasourceSvc {

    public static String NAMESPACE = "zws-datasource-service";

    public static Datasource find(String name) throws NameNotFound {
        return (Datasource) PrototypeSvc.lookup(NAMESPACE, name);
    }

    /**
     * Registers the datasource and configures it (which registers its search agent);
     * one whose configuration fails is not kept.
     */
    public static void add(Datasource d) throws DuplicateName, InvalidConfiguration {
        PrototypeSvc.add(NAMESPACE, d);
        try {
            d.configure();
        } catch (InvalidConfiguration e) {
            PrototypeSvc.remove(NAMESPACE, d.getName());
            throw e;
        }
    }
}
