/*
 * Round-trips metadata through its XML form. A MetadataBase tree is printed with toString, wrapped
 * in a package element and parsed back with SAX by MetadataHandler. The tests check values,
 * origins, nesting and quantities after the round trip. They also check that the handler can keep
 * only root components, and that merge stores another set's values under a dotted prefix.
 */
package zws.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import zws.datasource.pkg.MetadataHandler;
import zws.origin.OriginMaker;

public class MetadataBaseTest {

  /**
   * Uses a new handler for each parse. With rootsOnly true, the handler is told to leave
   * sub-components out of the items it returns.
   */
  private static Collection readBack(String xml, boolean rootsOnly) throws Exception {
    MetadataHandler handler = new MetadataHandler();
    handler.setReadRootComponentsOnly(rootsOnly);
    SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    return handler.getResults();
  }

  private static MetadataBase data(String name) throws Exception {
    MetadataBase m = new MetadataBase();
    m.setName(name);
    // The origin is built from the item's name, so each item gets its own origin, which can be
    // compared after the round trip.
    m.setOrigin(OriginMaker.materialize("d|s|sql|parts|" + name + "|" + name));
    return m;
  }

  @Test
  public void xmlFormReadsBackThroughThePackageHandler() throws Exception {
    MetadataBase root = data("top.asm");
    // Quotes, angle brackets and an ampersand must come back unchanged, so the printed form has to
    // escape them for the parse to succeed.
    root.set("description", "a \"quoted\" <b> & 'c'");
    root.set(MetadataBase.CREATED_ON, "2004/05/12 10:22:33");
    // Two levels of sub-components, each with a quantity, plus a family instance, so both nesting
    // and quantities are covered.
    MetadataSubComponentBase kid = new MetadataSubComponentBase(data("bolt.prt"));
    kid.setQuantity(4);
    MetadataSubComponentBase thread = new MetadataSubComponentBase(data("thread.prt"));
    thread.setQuantity(2);
    kid.addSubComponent(thread);
    root.addSubComponent(kid);
    root.addFamilyInstance(new MetadataFamilyInstanceBase(data("top-small.asm")));

    // Only the top-level metadata element becomes a result; the bolt and the thread come back
    // nested inside it, so the size is 1.
    Collection c = readBack("<package>" + root + "</package>", false);
    assertEquals(1, c.size());
    Metadata m = (Metadata) c.iterator().next();
    assertEquals("top.asm", m.getName());
    assertEquals("a \"quoted\" <b> & 'c'", m.get("description"));
    assertEquals("2004/05/12 10:22:33", m.get(MetadataBase.CREATED_ON));
    assertEquals(root.getOrigin().toString(), m.getOrigin().toString());
    assertEquals(1, m.getSubComponents().size());
    MetadataSubComponent k = (MetadataSubComponent) m.getSubComponents().iterator().next();
    assertEquals("bolt.prt", k.getName());
    assertEquals(4, k.getQuantity());
    assertEquals("thread.prt", ((Metadata) k.getSubComponents().iterator().next()).getName());
    // Printing the read-back item gives the same text as the original, so the printed form is
    // stable over a round trip.
    assertEquals(root.toString(), m.toString());
  }

  @Test
  public void rootComponentsOnlyLeavesTheKidsOut() throws Exception {
    MetadataBase a = data("a.asm");
    a.addSubComponent(new MetadataSubComponentBase(data("b.prt")));
    // Two top-level items are given: a.asm with one kid, and c.prt. Both come back, and neither
    // has sub-components.
    Collection c = readBack("<package>" + a + data("c.prt") + "</package>", true);
    assertEquals(2, c.size());
    for (Iterator i = c.iterator(); i.hasNext();) {
      assertTrue(!((Metadata) i.next()).hasSubComponents());
    }
  }

  @Test
  public void mergeUnderAPrefixKeepsBothSets() throws Exception {
    MetadataBase m = data("a.prt");
    MetadataBase found = data("a.drw");
    found.set("rev", "B");
    // After the merge under "drawings", found's name and rev read as "drawings.name" and
    // "drawings.rev", while m keeps its own name "a.prt".
    m.merge("drawings", found);
    assertEquals("a.drw", m.get("drawings.name"));
    assertEquals("B", m.get("drawings.rev"));
    assertEquals("a.prt", m.getName());
  }
}
