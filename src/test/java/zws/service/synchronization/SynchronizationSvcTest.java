/*
 * Checks SynchronizationSvc's records between origins: each record is found directly and by name,
 * is seen from either origin, and is followed through chains for the indirect check. Purging one
 * origin's records must break both its direct links and every chain that runs through it. The
 * datasource names carry the RUN suffix, so records left by other runs do not change the counts.
 */
package zws.service.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.util.RoutedDataBase;

public class SynchronizationSvcTest {

    /**
     * Base-36 text of the current time, appended to each datasource name so that this run's
     * origins and datasources differ from earlier runs'.
     */
    private static String RUN = Long.toString(System.currentTimeMillis(), 36);

    private static Origin origin(String datasource, String uid, String name) throws Exception {
        // The datasource segment gets RUN appended, matching the names datasource() builds, so the
        // datasource checks can find these origins.
        return OriginMaker.materialize("dom|node|filesystem|" + datasource + RUN + "|" + uid + "|" + name);
    }

    /**
     * The domain, server and RUN-suffixed name mirror the segments origin() writes, which is what
     * the isSynchronized checks compare.
     */
    private static RoutedDataBase datasource(String name) {
        RoutedDataBase ds = new RoutedDataBase();
        ds.setDomainName("dom");
        ds.setServerName("node");
        ds.setDatasourceName(name + RUN);
        return ds;
    }

    @Test
    public void recordsAreFoundDirectlyAndThroughChainsUntilPurged() throws Exception {
        Origin a = origin("a", "1|parts", "x.prt");
        Origin b = origin("b", "2|parts", "x.prt");
        Origin c = origin("c", "3|parts", "x.prt");
        SynchronizationSvc.record(a, b);
        // Recording the same pair twice must still leave one record, as the one-element list for a
        // below shows.
        SynchronizationSvc.record(a, b);
        // With b to c added, a reaches c only through b.
        SynchronizationSvc.record(b, c);

        assertEquals("[" + b + "]", SynchronizationSvc.findAllSynchronizationRecords(a).toString());
        assertEquals(1, SynchronizationSvc.findNameSynchronization("dom", "node", "a" + RUN, "x.prt").size());
        assertEquals(0, SynchronizationSvc.findNameSynchronization("dom", "node", "a" + RUN, "y.prt").size());

        // either way of a record, not through a chain
        assertTrue(SynchronizationSvc.isSynchronizedToDatasource(a, datasource("b")));
        assertTrue(SynchronizationSvc.isSynchronizedToDatasource(b, datasource("a")));
        assertFalse(SynchronizationSvc.isSynchronizedToDatasource(a, datasource("c")));
        assertTrue(SynchronizationSvc.isIndirectlySynchronizedToDatasource(a, datasource("c")));
        assertTrue(SynchronizationSvc.isIndirectlySynchronizedToDatasource(c, datasource("a")));

        // Purging b also ends the chain from a to c, since that chain ran through b.
        SynchronizationSvc.purgeByUID("dom", "node", "b" + RUN, "2|parts");
        assertFalse(SynchronizationSvc.isSynchronizedToDatasource(a, datasource("b")));
        assertFalse(SynchronizationSvc.isIndirectlySynchronizedToDatasource(a, datasource("c")));
        assertEquals(0, SynchronizationSvc.findAllSynchronizationRecords(a).size());
    }
}
