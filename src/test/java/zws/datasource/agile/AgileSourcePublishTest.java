/*
 * Exercises publishing of bills through AgileSource and AgileSource01, and AgileSource's ECO of
 * changed metadata. It runs against the "agile" datasource that Configurator.load registers. Part
 * numbers carry a prefix taken from the clock, so each run makes new items. The
 * PUBLISH_TO_AGILE_ENABLED property selects how publish behaves: "true", "exec" and "false" are
 * exercised, and "false" answers with a Disabled message.
 */
package zws.datasource.agile;

import static org.junit.Assert.*;

import com.jalvono.api.APIException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import zws.application.Configurator;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.MetadataSubComponentBase;
import zws.exception.NameNotFound;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;

/** Publishing bills into Agile (AgileSource and AgileSource01), and AgileSource's ECO of changed metadata, on the Agile SDK stand-in. */
public class AgileSourcePublishTest {
    static AgileSource agile;
    static final Authentication ID = new Authentication("zws", "zws");
    /**
     * The prefix is "U", then the current milliseconds modulo 1000000, then a dash; a clock ending
     * in 123456 gives "U123456-".
     */
    static final String P = "U" + System.currentTimeMillis() % 1000000 + "-";

    @BeforeClass
    public static void configure() throws Exception {
        Configurator.load();
        agile = (AgileSource) DatasourceSvc.find("agile");
    }

    /**
     * The number gets the prefix P, while the description is "d" plus the bare number, so
     * part("K2") has description "dK2".
     */
    static MetadataBase part(String number) {
        MetadataBase m = new MetadataBase();
        m.set(AgileSource.ATT_PART_NUMBER, P + number);
        m.set(AgileSource.ATT_DESCRIPTION, "d" + number);
        return m;
    }

    /**
     * Every kid is added with quantity 2 under a root made the same way.
     */
    static MetadataBase bill(String root, String[] kids) {
        MetadataBase m = part(root);
        for (int i = 0; i < kids.length; i++) {
            MetadataSubComponentBase kid = new MetadataSubComponentBase(part(kids[i]));
            kid.setQuantity(2);
            m.addSubComponent(kid);
        }
        return m;
    }

    static MetadataBase tooLong(String number) {
        MetadataBase m = part(number);
        // A new char array is all '\0', so replacing '\0' gives 300 'x' characters: a description
        // too long to store.
        m.set(AgileSource.ATT_DESCRIPTION, new String(new char[300]).replace('\0', 'x'));
        return m;
    }

    static boolean responseOpen() throws Exception {
        // Scans this process's open file descriptors under /proc/self/fd for a link to a path
        // containing "agile-PublishBill". A descriptor that closes between listing and reading
        // throws IOException and is skipped.
        for (File f : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(f.toPath()).toString().contains("agile-PublishBill"))
                    return true;
            } catch (java.io.IOException closed) {}
        }
        return false;
    }

    @Test
    public void publish() throws Exception {
        // K1 exists before the publish but K2 does not, so the bill mixes an existing child with a
        // new one; both end up under R.
        agile.create(part("K1"), ID);
        Properties.set(Names.PUBLISH_TO_AGILE_ENABLED, "true");
        String result = agile.publish(bill("R", new String[] { "K1", "K2" }), ID);
        // The response reports the root with an empty revision and a "<number> published."
        // message.
        assertTrue(result, result.contains("number=\"" + P + "R\" revision=\"\" message=\"" + P + "R published.\""));
        assertTrue(result, result.contains("number=\"" + P + "K2\""));
        assertTrue(agile.hasSubComponent(P + "R", P + "K2", ID) && agile.hasSubComponent(P + "R", P + "K1", ID));
        assertEquals("dK2", agile.find(P + "K2", ID).get("description"));
        // a connector that cannot connect answers its error
        assertTrue(agile.publish(bill("R", new String[0]), new Authentication("", "")).startsWith("Cannot connect"));

        // In "exec" mode a collection is published: a bill and a single part, each reported.
        // Afterwards no agile-PublishBill file is still open.
        Properties.set(Names.PUBLISH_TO_AGILE_ENABLED, "exec");
        result = agile.publish(Arrays.asList(new Metadata[] { bill("X", new String[] { "K3" }), part("Y") }), ID);
        assertTrue(result, result.contains("message=\"" + P + "X published.\""));
        assertTrue(result, result.contains("message=\"" + P + "Y published.\""));
        assertFalse(responseOpen());
        assertTrue(agile.hasSubComponent(P + "X", P + "K3", ID));

        Properties.set(Names.PUBLISH_TO_AGILE_ENABLED, "false");
        // With publishing off, publish answers with a "Disabled" message.
        assertTrue(agile.publish(part("X"), ID).contains("message=\"Disabled\""));
    }

    @Test(timeout = 60000)
    public void agileSource01() throws Exception {
        AgileSource01 s = new AgileSource01();
        s.setURI("http://localhost");
        s.createCADDocuments(Arrays.asList(new Metadata[] { part("D1"), part("D2") }), ID);
        s.storeCADDocuments(Arrays.asList(new Metadata[] { part("D3") }), ID);
        // Storing the BillOfMaterials puts D1 and D2 under D0, which is checked through the agile
        // datasource.
        s.store(new BillOfMaterials(bill("D0", new String[] { "D1", "D2" })), ID);
        assertTrue(agile.hasSubComponent(P + "D0", P + "D2", ID));
        // replacePart swaps child D2 for D3 under D0; the check below shows D2 is no longer a
        // child.
        s.replacePart(P + "D2", P + "D3", ID);
        assertTrue(agile.hasSubComponent(P + "D0", P + "D3", ID) && !agile.hasSubComponent(P + "D0", P + "D2", ID));
        s.delete(P + "D2", ID);
        assertFalse(agile.contains(P + "D2", ID));
        Collection atts = s.getAttributes(ID);
        // The attribute list holds "Description" but not "Text01".
        assertTrue(atts.contains("Description") && !atts.contains("Text01"));
        Properties.set(Names.PUBLISH_TO_AGILE_ENABLED, "true");
        assertTrue(s.publish(bill("D0", new String[] { "D1" }), ID).contains(P + "D0 published."));
        // main's run(): item 12345 to production
        if (!agile.contains("12345", ID))
            agile.create(new MetadataBase() {{ set(AgileSource.ATT_PART_NUMBER, "12345"); }}, ID);
        // main works on the fixed number 12345, so that item is created first when it is missing;
        // afterwards its life cycle phase reads "Production".
        AgileSource01.main(new String[0]);
        assertEquals("Production", agile.find("12345", ID).get("life cycle phase"));
    }

    @Test(timeout = 60000)
    public void agileSource01Failures() throws Exception {
        AgileSource01 s = new AgileSource01();
        s.setURI("http://localhost");
        MetadataBase root = part("F0");
        root.addSubComponent(new MetadataSubComponentBase(tooLong("F1")));
        // A child with the 300-character description makes the store of the whole bill throw
        // APIException.
        assertThrows(APIException.class, () -> s.store(new BillOfMaterials(root), ID));
        assertThrows(APIException.class, () -> s.storeCADDocuments(Arrays.asList(new Metadata[] { tooLong("F1"), part("F3") }), ID));
        s.store(new BillOfMaterials(bill("F0", new String[] { "F2" })), ID);
        // A replacement that does not exist throws NameNotFound, and F2 stays under F0, as the
        // next check shows.
        assertThrows(NameNotFound.class, () -> s.replacePart(P + "F2", P + "none", ID));
        assertTrue(agile.hasSubComponent(P + "F0", P + "F2", ID));
        Properties.set(Names.PUBLISH_TO_AGILE_ENABLED, "true");
        // Publishing a collection of single parts reports each part as published.
        String result = s.publish(Arrays.asList(new Metadata[] { part("F2"), part("F3") }), ID);
        assertTrue(result, result.contains(P + "F2 published.") && result.contains(P + "F3 published."));
    }

    @Test
    public void createECO() throws Exception {
        MetadataBase m = part("E");
        agile.create(m, ID);
        // The ECO is looked up by name, branch, revision and version joined with dots, here P +
        // "E.prt.main.B.1".
        m.setName(P + "E.prt");
        m.set(AgileSource.ATT_BRANCH, "main");
        m.set(AgileSource.ATT_REVISION, "B");
        m.set(AgileSource.ATT_VERSION, "1");
        agile.createECO(m, ID);
        // The ECO made from this one changed item has exactly one affected item.
        assertEquals(1, agile.findECO(P + "E.prt.main.B.1", ID).getAffectedItems().size());
    }
}
