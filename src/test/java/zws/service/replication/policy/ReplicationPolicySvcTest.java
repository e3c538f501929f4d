/*
 * Checks that replication policies added or updated through the policy service reach the central
 * node and replicate when a checkin event arrives there. The test borrows node b and the file
 * helpers of ReplicationSvcTest, and points the central server setting at zws-node-b while the
 * policy is added and updated. It then fires a checkin event at node b and waits for the file to
 * appear in fs-b. Finally it points the central setting at an unreachable node and expects the
 * update to throw InitializationError.
 */
package zws.service.replication.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import zws.EventHandlingClient;
import zws.Server;
import zws.application.Names;
import zws.application.Properties;
import zws.exception.InitializationError;
import zws.exception.NameNotFound;
import zws.replication.policy.BroadcastPolicy;
import zws.service.replication.ReplicationSvcTest;
import zws.service.space.DataSpaceSvc;
import zws.util.RoutedEventBase;

public class ReplicationPolicySvcTest {

    /**
     * Builds a broadcast policy from fs-a to the named target spaces; an empty string gives it no
     * targets.
     */
    static BroadcastPolicy policy(String name, String targets) throws Exception {
        BroadcastPolicy p = new BroadcastPolicy();
        p.setName(name);
        p.setSourceSpace(DataSpaceSvc.find("fs-a"));
        p.setTargetSpaces(targets);
        return p;
    }

    @Test
    public void aCheckinFiredAtTheCentralNodeRunsTheReplicationOfTheAddedPolicy() throws Exception {
        ReplicationSvcTest.startNodeB();
        String run = Long.toString(System.nanoTime(), 36);
        // The finally block points the central server back to this node even if add or update
        // throws, so later calls are not sent to node b.
        Properties.set(Names.CENTRAL_SERVER, "zws-node-b");
        try {
            // The policy is first added without targets and then updated with fs-b as its target.
            ReplicationPolicySvc.add(policy("d-" + run, ""));
            BroadcastPolicy p = policy("d-" + run, "fs-b");
            ReplicationPolicySvc.update(p); // its handlers replace those of the policy it updates
            assertSame(p, ReplicationPolicySvc.find("d-" + run));
        } finally {
            Properties.set(Names.CENTRAL_SERVER, Server.getName());
        }
        // A new file in fs-a for the checkin event to replicate.
        ReplicationSvcTest.write(ReplicationSvcTest.a("e1-" + run + ".dwg"), "e1");
        RoutedEventBase evt = new RoutedEventBase();
        // The event names this node's domain, server and filesystem datasource as the place where
        // the checkin happened.
        evt.setType("checkin");
        evt.setDomainName(Server.getDomainName());
        evt.setServerName(Server.getName());
        evt.setDatasourceName("filesystem");
        EventHandlingClient.getClient("zws-node-b").fire(evt);
        // The event is handled by node b, so the test polls up to 100 times, 100 ms apart, before
        // reading the file.
        for (int idx = 0; idx < 100 && !ReplicationSvcTest.b("e1-" + run + ".dwg").exists(); idx++) Thread.sleep(100);
        assertEquals("e1", ReplicationSvcTest.read(ReplicationSvcTest.b("e1-" + run + ".dwg")));

        ReplicationPolicySvc.remove("d-" + run);
        try {
            ReplicationPolicySvc.find("d-" + run);
            fail();
        } catch (NameNotFound expected) {
        }

        // the central node is down: the update fails, and says so
        Properties.set("node-address.zws-node-c", "127.0.0.1:" + ReplicationSvcTest.freePort());
        Properties.set(Names.CENTRAL_SERVER, "zws-node-c");
        try {
            ReplicationPolicySvc.update(policy("d-" + run, "fs-b"));
            fail("the update failed unseen");
        } catch (InitializationError expected) {
        } finally {
            Properties.set(Names.CENTRAL_SERVER, Server.getName());
            ReplicationPolicySvc.remove("d-" + run);
        }
    }
}
