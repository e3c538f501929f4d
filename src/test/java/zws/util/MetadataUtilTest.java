/*
 * Checks MetadataUtil's naming grammar, in which {field} is replaced by that field's metadata
 * value. The grammar is used both through StartPartDefinition and directly. A field the metadata
 * lacks must raise NameNotFound, and an unclosed brace must raise InvalidSyntax.
 * organizeChronologically must group metadata under a normalized creation time.
 */
package zws.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import org.junit.Test;

import zws.data.MetadataBase;
import zws.datasource.intralink.StartPartDefinition;
import zws.exception.InvalidSyntax;
import zws.exception.NameNotFound;

public class MetadataUtilTest {

  /**
   * Metadata with a name and a creation time; the "none" entry below passes null for the time.
   */
  private static MetadataBase data(String name, String createdOn) {
    MetadataBase m = new MetadataBase();
    m.setName(name);
    m.set(MetadataBase.CREATED_ON, createdOn);
    return m;
  }

  @Test
  public void startPartNameFollowsTheNamingGrammar() throws Exception {
    StartPartDefinition d = new StartPartDefinition();
    d.setStartPartNamingConvention("start-{type}-{units}.prt");
    MetadataBase m = data("a.prt", null);
    m.set("type", "sheetmetal");
    m.set("units", "mm");
    assertEquals("start-sheetmetal-mm.prt", d.getStartPartName(m));
  }

  @Test(expected = NameNotFound.class)
  public void grammarNamingAMissingFieldIsRefused() throws Exception {
    MetadataUtil.parseNamingGrammar(data("a.prt", null), "start-{type}.prt");
  }

  @Test(expected = InvalidSyntax.class)
  public void grammarWithAnUnclosedReferenceIsRefused() throws Exception {
    MetadataUtil.parseNamingGrammar(data("a.prt", null), "start-{name");
  }

  @Test
  public void metadataAreOrganizedByTheTimeTheyWereCreated() {
    // The times come in four formats: c and d both mean 2004-11-02 09:05:00, and a and b both mean
    // 2004-05-12 10:22:33.
    List c = Arrays.asList(new Object[] {
      data("c", "2004.11.2.9.5.0"), data("a", "05/12/2004 10:22:33"),
      data("none", null), data("b", "2004-05-12T10:22:33"), data("d", "2004/11/02 09:05:00") });
    SortedMap m = MetadataUtil.organizeChronologically(c);
    // The keys must be normalized to yyyy/MM/dd HH:mm:ss text, and metadata without a time go
    // under the empty key, which sorts first.
    assertEquals("[, 2004/05/12 10:22:33, 2004/11/02 09:05:00]", m.keySet().toString());
    StringBuffer names = new StringBuffer();
    for (Iterator i = m.values().iterator(); i.hasNext();) {
      for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
        names.append(((MetadataBase) j.next()).getName()).append(' ');
      }
    }
    // Within one key the entries keep their input order: a before b, and c before d.
    assertEquals("none a b c d ", names.toString());
  }
}
