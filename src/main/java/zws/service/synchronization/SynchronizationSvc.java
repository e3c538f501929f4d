package zws.service.synchronization;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import zws.database.MySQL;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.util.Pair;
import zws.util.RoutedDataBase;

/**
 * Keeps the synchronization records of the node: each says that the data of a
 * source origin was transferred to (or found at) a target origin. The records
 * live in the table "synchronization" of the zws-synchronization-database
 * (schema: sql/zws_synchronization.sql); an origin is matched by its domain,
 * server, datasource, unique id and name.
 */
public class SynchronizationSvc {

    /**
     * records that source is synchronized to target (once).
     *
     * @return the record: a Pair of the source and the target origin
     */
    public static Pair record(Origin source, Origin target) throws Exception {
        Object[] args = concat(key(source), key(target));
        if (db.query("SELECT id FROM synchronization WHERE " + SOURCE + " AND " + TARGET, args).isEmpty()) {
            db.update("INSERT INTO synchronization (source_domain, source_server, source_datasource, source_uid, source_name, "
                      + "target_domain, target_server, target_datasource, target_uid, target_name, source_origin, target_origin) "
                      + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", concat(args, new Object[] {source.toString(), target.toString()}));
        }
        return new Pair(source, target);
    }

    /**
     * @return the origins the data of o was synchronized to
     */
    public static Collection findAllSynchronizationRecords(Origin o) throws Exception {
        return origins(db.query("SELECT target_origin FROM synchronization WHERE " + SOURCE, key(o)));
    }

    /**
     * @return the origins to which data of the named datasource with that name was synchronized
     */
    public static Collection findNameSynchronization(String domainName, String serverName, String datasourceName, String name) throws Exception {
        return origins(db.query("SELECT target_origin FROM synchronization WHERE source_domain=? AND source_server=? AND source_datasource=? AND source_name=?",
                                new Object[] {domainName, serverName, datasourceName, name}));
    }

    /**
     * @return true if a record joins o with data of the datasource (or data space) ds, either way
     */
    public static boolean isSynchronizedToDatasource(Origin o, RoutedDataBase ds) throws Exception {
        Iterator i = findLinkedOrigins(o).iterator();
        while (i.hasNext()) {
            if (isIn((Origin) i.next(), ds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a chain of records joins o with data of the datasource (or data space) ds
     */
    public static boolean isIndirectlySynchronizedToDatasource(Origin o, RoutedDataBase ds) throws Exception {
        Set seen = new HashSet();
        seen.add(o.toString());
        LinkedList todo = new LinkedList();
        todo.add(o);
        while (!todo.isEmpty()) {
            Iterator i = findLinkedOrigins((Origin) todo.removeFirst()).iterator();
            while (i.hasNext()) {
                Origin linked = (Origin) i.next();
                if (isIn(linked, ds)) {
                    return true;
                }
                if (seen.add(linked.toString())) {
                    todo.add(linked);
                }
            }
        }
        return false;
    }

    /**
     * removes the records of the data with that unique id, as source or as target.
     */
    public static void purgeByUID(String domainName, String serverName, String datasourceName, String uid) throws Exception {
        Object[] key = new Object[] {domainName, serverName, datasourceName, uid};
        db.update("DELETE FROM synchronization WHERE (source_domain=? AND source_server=? AND source_datasource=? AND source_uid=?)"
                  + " OR (target_domain=? AND target_server=? AND target_datasource=? AND target_uid=?)", concat(key, key));
    }

    public static Collection findLinkedOrigins(Origin o) throws Exception {
        return origins(db.query("SELECT target_origin FROM synchronization WHERE " + SOURCE
                                + " UNION SELECT source_origin FROM synchronization WHERE " + TARGET, concat(key(o), key(o))));
    }

    private static boolean isIn(Origin o, RoutedDataBase ds) {
        return o.getDomainName().equalsIgnoreCase(ds.getDomainName())
            && o.getServerName().equalsIgnoreCase(ds.getServerName())
            && o.getDatasourceName().equalsIgnoreCase(ds.getDatasourceName());
    }

    private static Object[] key(Origin o) {
        return new Object[] {o.getDomainName(), o.getServerName(), o.getDatasourceName(),
                             (null == o.getUniqueID()) ? "" : o.getUniqueID(), o.getName()};
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static Collection origins(Collection rows) throws Exception {
        Collection c = new Vector();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            c.add(OriginMaker.materialize(((String[]) i.next())[0]));
        }
        return c;
    }

    private static String SOURCE = "(source_domain=? AND source_server=? AND source_datasource=? AND source_uid=? AND source_name=?)";
    private static String TARGET = "(target_domain=? AND target_server=? AND target_datasource=? AND target_uid=? AND target_name=?)";

    private static MySQL db = new MySQL();
}
