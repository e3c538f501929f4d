/*
 * Tests the Agile connector against an AgileSource seeded through agile(). That helper creates
 * each listed part number only if it is absent, so repeated runs reuse parts that already exist. P
 * prefixes each run's part numbers with a time-derived value, so numbers from separate runs rarely
 * collide. write() puts XML into a temp file because XMLMapping reads its mappings from a path.
 * Publishing is checked both through the item messages the parser returns and by querying the
 * AgileSource afterwards.
 */
package com.jalvono.zws.connector;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Logger;
import org.junit.Test;

import zws.data.MetadataBase;
import zws.datasource.agile.AgileSource;
import zws.security.Authentication;

/** The Agile connector on the Agile SDK stand-in: TestMain's steps, and IntralinkParser publishing a bill file. */
public class AgileConnectorTest {
    static final Authentication ID = new Authentication("zws", "zws");
    /**
     * Example: at 1234567890123 ms, % 1000000 gives 890123, so P is "V890123-" and the part "R"
     * becomes "V890123-R".
     */
    static final String P = "V" + System.currentTimeMillis() % 1000000 + "-";

    static AgileSource agile(String[] numbers) throws Exception {
        AgileSource agile = new AgileSource();
        agile.setURI("http://localhost");
        agile.setDefaultUsername("zws");
        for (int i = 0; i < numbers.length; i++) {
            MetadataBase m = new MetadataBase();
            m.set(AgileSource.ATT_PART_NUMBER, numbers[i]);
            // The contains check keeps create from running again for a number an earlier test or
            // run already made, such as "CONNECTOR-TEST".
            if (!agile.contains(numbers[i], ID))
                agile.create(m, ID);
        }
        return agile;
    }

    static String write(String xml) throws Exception {
        File f = File.createTempFile("agile", ".xml");
        FileWriter w = new FileWriter(f);
        w.write(xml);
        // Closing flushes the writer, so the returned path names a complete file before XMLMapping
        // reads it.
        w.close();
        return f.getPath();
    }

    @Test
    public void testMain() throws Exception {
        // Seeds the part number CONNECTOR-TEST before init and testAttachments run.
        agile(new String[] { "CONNECTOR-TEST" });
        AgileConnector ac = new AgileConnector("test");
        assertTrue(ac.init());
        assertTrue(ac.testAttachments());
        ac.disconnect();
    }

    @Test
    public void intralinkParser() throws Exception {
        AgileSource agile = agile(new String[] { P + "R", P + "K" });
        File bill = File.createTempFile("bill", ".xml");
        FileWriter w = new FileWriter(bill);
        // R holds K (quantity 3, material steel) and a "missing" part that is never created, so R
        // and K should publish while the second child fails.
        w.write("<agile-data><item number=\"" + P + "R\" description=\"root\"><item number=\"" + P + "K\" quantity=\"3\" material=\"steel\"/>"
                + "<item number=\"" + P + "missing\"/></item></agile-data>");
        w.close();
        AgileConnector ac = new AgileConnector("test");
        assertTrue(ac.init());
        XMLMapping mapper = new XMLMapping(new File("src/main/resources/agile-mapping.xml").getPath());
        mapper.loadAttrMapping();
        assertEquals("Material", mapper.getXMLPartAttribute("material").getAttrAgileName());
        XMLItem[] items = new IntralinkParser(bill.getPath(), Logger.getLogger("test"), ac, mapper).parseItems();
        ac.disconnect();
        assertEquals(P + "R published.", items[0].getInfoMessage());
        // getChildren()[1] is the "missing" item, the second child in document order.
        assertEquals("Part does not exist in Agile.", items[0].getChildren()[1].getErrorMessage());
        // Only the child that exists in Agile may become a subcomponent of R.
        assertTrue(agile.hasSubComponent(P + "R", P + "K", ID) && !agile.hasSubComponent(P + "R", P + "missing", ID));
        assertEquals("root", agile.find(P + "R", ID).get("description"));
        assertEquals("steel", agile.find(P + "K", ID).get("material"));
    }

    @Test
    public void cadName() throws Exception {
        XMLMapping mapper = new XMLMapping("src/main/resources/agile-mapping.xml");
        mapper.loadAttrMapping();
        XMLItem item = new XMLItem();
        item.setAttributes(new org.jdom.Element("item").setAttribute("name", "a.asm"), mapper);
        // The name attribute "a.asm" must land under the mapping's first file attribute.
        assertEquals("a.asm", item.getValues().get(mapper.getXMLFileAttributes()[0]));
    }

    @Test
    public void failedChild() throws Exception {
        agile(new String[] { P + "F" });
        // A new char[300] is all '\0', so replace turns it into 300 'x' characters for the
        // description; P+"L" itself is never created.
        String xml = "<agile-data><item number=\"" + P + "F\"><item number=\"" + P + "L\" Description=\""
                + new String(new char[300]).replace('\0', 'x') + "\"/></item></agile-data>";
        AgileConnectorPub pub = new AgileConnectorPub();
        assertTrue(pub.connect("zws", "zws"));
        String result = pub.publish(new ByteArrayInputStream(xml.getBytes())).toString();
        // The publish result must report L as not published, with an empty revision.
        assertTrue(result, result.contains("number=\"" + P + "L\" revision=\"\" message=\"" + P + "L not published: "));
        AgileConnector ac = new AgileConnector("test") {
            // Throwing for any number ending in "L" makes the child's existence check fail; the
            // expected message "not published: down" carries this exception's text.
            public boolean checkItemExistance(String number) throws com.jalvono.api.APIException {
                if (number.endsWith("L"))
                    throw new IllegalStateException("down");
                return super.checkItemExistance(number);
            }
        };
        assertTrue(ac.init());
        // This constructor takes no file path and parses from a stream instead; the mapper is null
        // here.
        IntralinkParser parser = new IntralinkParser(Logger.getLogger("test"), ac, null);
        XMLItem[] items = parser.parseItems(new ByteArrayInputStream(xml.getBytes()));
        assertEquals(P + "L not published: down", items[0].getChildren()[0].getErrorMessage());
        parser.printOverallReport(items);
    }

    @Test
    public void emptyConstantIds() throws Exception {
        // The agile-constantid element is empty, yet loading must still map "a" to "A".
        XMLMapping mapper = new XMLMapping(write("<m><part-data><attribute name=\"a\"><proi-name>a</proi-name><agile-name>A</agile-name>"
                + "<agile-constantid/><agile-editable>NO</agile-editable><agile-constant>NO</agile-constant></attribute></part-data><file-data/></m>"));
        mapper.loadAttrMapping();
        assertEquals("A", mapper.getXMLPartAttribute("a").getAttrAgileName());
        // "a" has an empty agile-constant, which must not stop "b" from mapping to the Integer 5.
        mapper = new XMLMapping(write("<m><a><agile-constant/></a><b><agile-constant>5</agile-constant></b></m>"));
        mapper.loadConstantMapping();
        assertEquals(Integer.valueOf(5), mapper.getConstantMapping().get("b"));
    }
}
