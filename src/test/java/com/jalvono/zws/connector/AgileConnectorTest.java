package com.jalvono.zws.connector;

import static org.junit.Assert.*;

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
    static final String P = "V" + System.currentTimeMillis() % 1000000 + "-";

    static AgileSource agile(String[] numbers) throws Exception {
        AgileSource agile = new AgileSource();
        agile.setURI("http://localhost");
        agile.setDefaultUsername("zws");
        for (int i = 0; i < numbers.length; i++) {
            MetadataBase m = new MetadataBase();
            m.set(AgileSource.ATT_PART_NUMBER, numbers[i]);
            if (!agile.contains(numbers[i], ID))
                agile.create(m, ID);
        }
        return agile;
    }

    @Test
    public void testMain() throws Exception {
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
        assertEquals("Part does not exist in Agile.", items[0].getChildren()[1].getErrorMessage());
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
        assertEquals("a.asm", item.getValues().get(mapper.getXMLFileAttributes()[0]));
    }
}
