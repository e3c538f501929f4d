/*
 * Checks that an origin's string form, six fields joined by '|', reads back through
 * OriginMaker.materialize into the same fields. The unique ID may itself contain '|' or be empty,
 * an Intralink datasource type yields an IntralinkOrigin with revision and version, and a string
 * with too few pieces is refused with InvalidOrigin.
 */
package zws.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zws.exception.InvalidOrigin;

public class OriginMakerTest {

  @Test
  public void stringFormReadsBackWithAUniqueIdOfSeveralParts() throws Exception {
    OriginBase o = new OriginBase();
    o.setDomainName("zws-domain");
    o.setServerName("zws-node");
    o.setDatasourceType("sql");
    o.setDatasourceName("parts");
    o.setUniqueID("17|A");
    o.setName("bracket.prt");
    assertEquals("zws-domain|zws-node|sql|parts|17|A|bracket.prt", o.toString());

    Origin back = OriginMaker.materialize(o.toString());
    assertEquals("zws-domain", back.getDomainName());
    assertEquals("zws-node", back.getServerName());
    assertEquals("sql", back.getDatasourceType());
    assertEquals("parts", back.getDatasourceName());
    // The string has seven pieces for six fields; the test expects the first four and the last to
    // fill fixed fields and the two between them, rejoined with '|', to form the unique ID 17|A.
    assertEquals("17|A", back.getUniqueID());
    assertEquals("bracket.prt", back.getName());
    assertEquals(o.toString(), back.toString());
  }

  @Test
  public void emptyUniqueIdReadsBack() throws Exception {
    // Two adjacent separators leave an empty unique ID between the datasource name and the file
    // name.
    Origin o = OriginMaker.materialize("d|s|filesystem|g-drive||a.dwg");
    assertEquals("", o.getUniqueID());
    assertEquals("a.dwg", o.getName());
  }

  @Test
  public void intralinkStringMakesAnIntralinkOrigin() throws Exception {
    // Nine pieces here; the test expects revision B and version 3 from the two pieces just before
    // the name.
    Origin o = OriginMaker.materialize("d|s|Intralink|il|1084357353000|main|B|3|bracket.prt");
    assertTrue(o instanceof IntralinkOrigin);
    assertEquals("B", ((IntralinkOrigin) o).getRevision());
    assertEquals("3", ((IntralinkOrigin) o).getVersion());
  }

  @Test(expected = InvalidOrigin.class)
  public void stringWithoutAllPartsIsRefused() throws Exception {
    // Only four pieces, too few for the six fields.
    OriginMaker.materialize("d|s|filesystem|a.dwg");
  }
}
