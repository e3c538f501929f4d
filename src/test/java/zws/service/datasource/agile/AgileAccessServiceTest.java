/*
 * Exercises the AgileAccessService bean, looked up once from the embedded node, against the
 * datasource named agile with a fixed login. Every item number carries a prefix built from the
 * clock, so items from one run rarely share numbers with those of earlier runs against the same
 * store. Tests cover item creation, update, rename and deletion, bills of materials, attachments,
 * change orders and their release, and number generation and class schema. Helpers build part
 * metadata and bills and ask whether one item is a direct child of another.
 */
package zws.service.datasource.agile;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import zws.EmbeddedNode;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.MetadataSubComponentBase;
import zws.data.eco.AffectedItem;
import zws.data.eco.ECO;
import zws.datasource.agile.AgileSource;
import zws.exception.AgileException;
import zws.exception.NameNotFound;
import zws.lifecycle.LifeCycleOrder;
import zws.origin.Origin;
import zws.origin.OriginBase;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;
import zws.service.synchronization.SynchronizationSvc;

/** The Agile access service's jobs, run through the bean on the configured Agile datasource (SDK stand-in). */
public class AgileAccessServiceTest {
    /**
     * Set by lookup before any test; every helper below goes through it.
     */
    static AgileAccessService svc;
    static final String DS = "agile";
    static final Authentication ID = new Authentication("zws", "zws");
    /**
     * Example: a clock ending in 123456 ms gives the prefix T123456-, so part A becomes T123456-A;
     * the modulus keeps the prefix short but lets a value recur about every 1000 seconds.
     */
    static final String P = "T" + System.currentTimeMillis() % 1000000 + "-";

    @BeforeClass
    public static void lookup() throws Exception {
        svc = (AgileAccessService) EmbeddedNode.lookup("AgileAccessService");
    }

    static MetadataBase part(String number, String description) {
        MetadataBase m = new MetadataBase();
        m.set(AgileSource.ATT_PART_NUMBER, P + number);
        m.set(AgileSource.ATT_DESCRIPTION, description);
        return m;
    }

    /**
     * The root's description is its own number, and each kid becomes a sub-component described by
     * its number; the kids are only built as metadata here, not created.
     */
    static MetadataBase bill(String root, String[] kids) {
        MetadataBase m = part(root, root);
        for (int i = 0; i < kids.length; i++)
            m.addSubComponent(new MetadataSubComponentBase(part(kids[i], kids[i])));
        return m;
    }

    /**
     * Each part's description is its own number; bom and changeOrders create their parts this way
     * before any bill refers to them.
     */
    static void createParts(String[] numbers) throws Exception {
        for (int i = 0; i < numbers.length; i++)
            svc.create(DS, part(numbers[i], numbers[i]), ID);
    }

    /**
     * Both numbers are prefixed here, so callers pass bare letters.
     */
    static boolean has(String parent, String kid) throws Exception {
        return svc.hasSubComponent(DS, P + parent, P + kid, ID);
    }

    @Test
    public void items() throws Exception {
        // a tree, without class (defaults to Part), its source data synchronized to the Agile item
        MetadataBase root = bill("A", new String[] { "A1", "A2" });
        OriginBase source = new OriginBase();
        source.setDomainName("d"); source.setServerName("s"); source.setDatasourceName("ilink");
        source.setUniqueID(P + "uid"); source.setName(P + "a.asm");
        root.setOrigin(source);
        // A1 and A2 are never created on their own; the test expects create and structureBill
        // together to make them, since A1 is then found with its description.
        svc.create(DS, root, ID);
        svc.structureBill(DS, root, ID);
        assertTrue(svc.contains(DS, P + "A", ID));
        assertEquals("A1", svc.find(DS, P + "A1", ID).get("description"));
        // No class was set on the root, so it is expected to default to Part.
        assertEquals("Part", svc.find(DS, P + "A", ID).get(AgileSource.ATT_AGILE_CLASS_TYPE));
        svc.update(DS, part("A1", "changed"), ID);
        assertEquals("changed", svc.find(DS, P + "A1", ID).get("description"));
        svc.create(DS, Arrays.asList(new Metadata[] { part("L1", "l") }), ID);
        svc.createItems(DS, Arrays.asList(new Metadata[] { part("L2", "l") }), ID);
        // A, A1 and A2 match the pattern; L1 and L2 do not.
        assertEquals(3, svc.findItems(DS, P + "A*", ID).size());
        // CAD parts and documents, for another user than the default one
        svc.createCADParts(DS, Arrays.asList(new Metadata[] { part("C", "cad") }), true, new Authentication("other", "x"));
        assertEquals("CAD Part", svc.find(DS, P + "C", ID).get(AgileSource.ATT_AGILE_CLASS_TYPE));
        assertTrue(has("C", "C-doc"));
        // rename: the synchronization record follows; renumber
        svc.rename(DS, P + "A", P + "B", ID);
        assertFalse(svc.contains(DS, P + "A", ID));
        // After the rename, the synchronization record of the source origin is expected to carry
        // the new name B.
        Origin synced = (Origin) SynchronizationSvc.findAllSynchronizationRecords(source).iterator().next();
        assertEquals(P + "B", synced.getName());
        assertEquals(P + "R", svc.renumber(DS, P + "B", P + "R", ID).getName());
        // R is the renumbered root, so the replacement of A1 by L1 is checked in R's bill.
        svc.replace(DS, P + "A1", P + "L1", ID);
        assertTrue(has("R", "L1"));
        assertFalse(has("R", "A1"));
        svc.delete(DS, P + "L2", ID);
        assertFalse(svc.contains(DS, P + "L2", ID));
        // purgeItems takes neither prefix nor user and returns the numbers it removed; only this
        // run's C-doc is checked among them.
        assertTrue(svc.purgeItems(DS, "Items", "CAD Document").contains(P + "C-doc"));
        assertFalse(svc.contains(DS, P + "C-doc", ID));
        try {
            svc.find(DS, P + "none", ID);
            fail();
        } catch (Exception e) {
            // A missing number surfaces as an exception whose cause is NameNotFound, not as a null
            // result.
            assertTrue(e.getCause() instanceof NameNotFound);
        }
    }

    @Test
    public void bom() throws Exception {
        createParts(new String[] { "P", "K1", "K2", "K3" });
        svc.structureBill(DS, bill("P", new String[] { "K1", "K2" }), ID);
        assertTrue(has("P", "K1") && has("P", "K2"));
        // Storing a bill with only K1 drops K2, so a stored bill replaces the first level rather
        // than adding to it.
        svc.storeBill(DS, new BillOfMaterials(bill("P", new String[] { "K1" })), ID);
        assertFalse(has("P", "K2"));
        svc.replaceFirstLevelBOM(DS, bill("P", new String[] { "K3" }), ID);
        assertTrue(has("P", "K3") && !has("P", "K1"));
        // a redline shows when its change is released
        ECO eco = svc.createECO(DS, "ECO", null, "Fast Track", null, ID);
        svc.redlineStructure(DS, eco.getNumber(), bill("P", new String[] { "K2" }), ID);
        assertTrue(has("P", "K3"));
        assertEquals("Released", svc.moveToNextStatus(DS, eco.getNumber(), ID).getStatus());
        assertTrue(has("P", "K2") && !has("P", "K3"));
    }

    @Test
    public void attachments() throws Exception {
        createParts(new String[] { "F" });
        File dir = new File("/tmp/zws/local/agile");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, P + "a.txt"));
        w.write("attachment");
        w.close();
        // The file is written to /tmp/zws/local/agile, where the test expects attachFile to find
        // it under the folder name agile.
        svc.attachFile(DS, "agile", P + "a.txt", P + "F", ID);
        URL url = new URL("http://localhost/a"), url2 = new URL("http://localhost/b");
        svc.attachURL(DS, url, "a", P + "F", ID);
        // replaceURL swaps the first link for the second, so the item lists the file and only
        // url2.
        svc.replaceURL(DS, url, url2, "b", P + "F", ID);
        assertEquals(Arrays.asList(new String[] { P + "a.txt", url2.toString() }), attachments(P + "F"));
        try {
            // A folder of '..' would reach beyond the local directory and is refused with a
            // message saying so.
            svc.attachFile(DS, "..", "etc/passwd", P + "F", ID);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("outside the local directory"));
        }
        ECO eco = svc.createECO(DS, ID);
        // Attaching under an ECO number is expected to add the item to that change's affected
        // items.
        svc.attachURL(DS, url, "a", P + "F", eco.getNumber(), ID);
        assertEquals(P + "F", ((AffectedItem) svc.findECO(DS, eco.getNumber(), ID).getAffectedItems().iterator().next()).getItemNumber());
    }

    // the attachments' file names, as Agile lists them
    static Collection attachments(String number) throws Exception {
        Collection c = new java.util.Vector();
        // Opens a fresh session as user zws and reads each row's file-name column from the item's
        // attachments table, in table order, without going through the service.
        com.jalvono.api.IAgileSession s = com.jalvono.api.AgileSessionFactory.getInstance("test").createSession(
            new HashMap(java.util.Collections.singletonMap(com.jalvono.api.AgileSessionFactory.USERNAME, "zws")));
        com.jalvono.api.ITable t = ((com.jalvono.api.IItem) s.getObject(new Integer(2), number)).getTable(com.jalvono.api.ItemConstants.TABLE_ATTACHMENTS);
        for (Iterator i = t.getTableIterator(); i.hasNext();)
            c.add(((com.jalvono.api.IRow) i.next()).getValue(com.jalvono.api.ItemConstants.ATT_ATTACHMENTS_FILE_NAME));
        return c;
    }

    @Test
    public void changeOrders() throws Exception {
        createParts(new String[] { "E", "EK", "Q" });
        // EK sits under E, so ordering E is expected to bring EK along as a second affected item.
        svc.structureBill(DS, bill("E", new String[] { "EK" }), ID);
        ECO eco = svc.createECO(DS, "ECO", "ECO Number", "Default Change Orders", "zws", ID);
        String n = eco.getNumber();
        assertEquals("Pending", eco.getStatus());
        // The query passes the status in lower case and the workflow as a pattern, and must still
        // find exactly this one change.
        assertEquals(1, svc.findECOs(DS, n, null, "pending", "Default*", ID).size());
        eco = svc.orderInitialRelease(DS, n, Arrays.asList(new Object[] { new AffectedItem(P + "E") }), ID);
        assertEquals(2, eco.getAffectedItems().size());
        AffectedItem e = new AffectedItem(P + "E");
        e.setNewRev("A");
        svc.orderRevUpdate(DS, n, Arrays.asList(new Object[] { e }), ID);
        // Adding Q makes three affected items: E, EK and Q.
        assertEquals(3, svc.addChange(DS, n, new AffectedItem(P + "Q"), ID).getAffectedItems().size());
        // EK is reported against the change that already lists it, keyed by its prefixed number.
        Map pending = svc.detectPendingChanges(DS, Arrays.asList(new Object[] { new AffectedItem(P + "EK") }), ID);
        assertEquals(Arrays.asList(new String[] { n }), pending.get(P + "EK"));
        // Steps through statuses one at a time until the change reads Released.
        while (!"Released".equals(eco.getStatus()))
            eco = svc.moveToNextStatus(DS, n, ID);
        Metadata released = svc.find(DS, P + "E", ID);
        // Release applies rev A from orderRevUpdate, and both E and EK are expected in
        // Pre-Release.
        assertEquals("A", released.get("rev"));
        assertEquals("Pre-Release", released.get("life cycle phase"));
        assertEquals("Pre-Release", svc.find(DS, P + "EK", ID).get("life cycle phase"));
        // release to production: the released BOM item behind it follows, one ahead does not
        ECO eco2 = svc.createECO(DS, "ECO", null, "Fast Track", null, ID);
        // The phase order tells orderRelease which phases lie behind Production, so EK, released
        // in Pre-Release, is expected to follow E onto eco2.
        LifeCycleOrder lco = new LifeCycleOrder(new String[] { "Preliminary", "Pre-Release", "Production" });
        svc.orderRelease(DS, eco2.getNumber(), Arrays.asList(new Object[] { new AffectedItem(P + "E") }), "Production", lco, ID);
        assertEquals(2, svc.findECO(DS, eco2.getNumber(), ID).getAffectedItems().size());
        try { // Agile warns of the pending change
            // E is already on eco2, still pending, so a second order for it must fail with an
            // AgileException as cause.
            svc.orderRelease(DS, svc.createECO(DS, ID).getNumber(), Arrays.asList(new Object[] { new AffectedItem(P + "E") }), "Production", lco, ID);
            fail();
        } catch (Exception x) {
            assertTrue(x.getCause() instanceof AgileException);
        }
    }

    @Test
    public void numbersAndSchema() throws Exception {
        createParts(new String[] { "N" });
        String next = svc.generateNextPartNumber(DS, "Part", null);
        // Two calls in a row must give different numbers.
        assertFalse(next.equals(svc.generateNextPartNumber(DS, "Part", null)));
        // A blank proposal gets a generated number, one already taken gets a new one, and a free
        // one is kept; generated numbers are expected to start with P.
        Map proposed = new HashMap();
        proposed.put("new.prt", "");
        proposed.put("taken.prt", P + "N");
        proposed.put("free.prt", P + "free");
        Map numbers = svc.establishNewPartNumbers(DS, proposed, "Part", null);
        assertEquals(P + "free", numbers.get("free.prt"));
        assertFalse((P + "N").equals(numbers.get("taken.prt")));
        assertTrue(((String) numbers.get("new.prt")).startsWith("P"));
        Collection atts = svc.listAttributes(DS, "Part");
        // Listing and refreshing must agree, and text01 must not be among the listed Part
        // attributes.
        assertTrue(atts.contains("description") && atts.contains("life cycle phase") && !atts.contains("text01"));
        assertEquals(atts, svc.refreshAttributes(DS, "Part"));
        assertTrue(svc.listClasses(DS).containsAll(Arrays.asList(new String[] { "Part", "CAD Document", "Document" })));
        // Reloading configuration and activating carry no assertions; they only have to run
        // without throwing.
        svc.refreshConfiguration(DS);
        svc.activate(DS);
    }
}
