/*
 * Exercises the search agent bean with empty files made under /tmp/zws/filesystem and
 * /tmp/zws/datashare, the folders the configured agents read. The first test finds one file by
 * name, then registers an agent over a root that is not a folder and checks that its failure
 * reaches the caller. The second runs searches from four threads at once and collects any wrong
 * answer. The third searches without criteria to show that the agents' configured criteria and the
 * datashare sub-search still apply.
 */
package zws.service.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.data.Metadata;
import zws.datasource.filesystem.FileSystemSource;
import zws.search.SearchAgent;

public class SearchAgentServiceEJBTest {

  @Test
  public void searchesAConfiguredAgentAndAnswersItsFirstFailure() throws Exception {
    SearchAgentService service = (SearchAgentService) EmbeddedNode.lookup("SearchAgentService");
    File folder = new File("/tmp/zws/filesystem");
    folder.mkdirs();
    File file = new File(folder, "bracket-node.dwg");
    new FileOutputStream(file).close();
    // Criteria take a parenthesised name='...' form, and the remaining arguments are left at null,
    // true and zero.
    Collection results = service.search("filesystem", "( name='bracket-node' )", null, null, true, 0, 0, null);
    // The file is deleted right after the search, since the results are already in hand.
    file.delete();
    assertEquals(1, results.size());
    assertEquals("bracket-node.dwg", ((Metadata) results.iterator().next()).getName());

    // a datasource whose root is not a folder: its search fails
    FileSystemSource broken = new FileSystemSource();
    broken.setName("node-test-broken");
    // /dev/null exists but is not a directory, so searching it fails with a message that begins
    // with err.search.failed.
    broken.setRoot("/dev/null");
    // The agent is added to the registry directly, so the bean can find it under the name
    // node-test-broken.
    SearchAgentSvc.add((SearchAgent) broken.materializeSearchAgent());
    try {
      service.search("node-test-broken", "( name='*' )", null, null, true, 0, 0, null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("err.search.failed"));
    }
  }

  /**
   * Creates an empty file, making its parent folders first, and returns it.
   */
  static File drawing(String root, String name) throws Exception {
    File f = new File(root, name);
    f.getParentFile().mkdirs();
    new FileOutputStream(f).close();
    return f;
  }

  @Test
  public void concurrentSearchesEachGetTheirOwnResults() throws Exception {
    final SearchAgentService service = (SearchAgentService) EmbeddedNode.lookup("SearchAgentService");
    final String run = Long.toString(System.nanoTime(), 36);
    // Vector's methods are synchronized, so the four threads can all add to it at once.
    final Vector wrong = new Vector();
    Thread[] threads = new Thread[4];
    for (int idx = 0; idx < threads.length; idx++) {
      // Each thread gets a name of its own, with one drawing in the filesystem folder and one in
      // the datashare folder, both in a subfolder named concurrent.
      final String name = "c" + idx + "-" + run;
      drawing("/tmp/zws/filesystem/concurrent", name + ".dwg");
      drawing("/tmp/zws/datashare/concurrent", name + ".dwg");
      threads[idx] = new Thread() {
        public void run() {
          for (int n = 0; n < 10; n++) {
            try {
              // Each thread runs ten rounds, searching both the plain agent and the datashare
              // agent. An answer counts as wrong unless it holds exactly the thread's own file,
              // and, for the datashare agent, also the value concurrent under datashare.folder.
              Collection c = service.search("filesystem", "( name='" + name + "' )", null, null, true, 0, 0, null);
              if (1 != c.size() || !(name + ".dwg").equals(((Metadata) c.iterator().next()).getName())) wrong.add(name + ": " + c);
              c = service.search("filesystem-dwg-datashare", "( name='" + name + "' )", null, null, true, 0, 0, null);
              Metadata m = c.isEmpty() ? null : (Metadata) c.iterator().next();
              if (1 != c.size() || !(name + ".dwg").equals(m.getName()) || !"concurrent".equals(m.get("datashare.folder"))) wrong.add(name + ": " + c);
            } catch (Exception e) {
              wrong.add(name + ": " + e);
            }
          }
        }
      };
      threads[idx].start();
    }
    // All threads are joined before the folders are deleted and the failures read, so no search
    // runs against a folder being deleted.
    for (int idx = 0; idx < threads.length; idx++) threads[idx].join();
    zws.util.FileUtil.delete(new File("/tmp/zws/filesystem/concurrent"));
    zws.util.FileUtil.delete(new File("/tmp/zws/datashare/concurrent"));
    assertTrue(wrong.toString(), wrong.isEmpty());
  }

  @Test
  public void withoutCriteriaAnAgentKeepsItsConfiguredOneAndItsSubSearch() throws Exception {
    SearchAgentService service = (SearchAgentService) EmbeddedNode.lookup("SearchAgentService");
    String name = "sub-" + System.nanoTime() + ".dwg";
    File dwg = drawing("/tmp/zws/filesystem/sub", name), shared = drawing("/tmp/zws/datashare/sub", name);
    File pdf = drawing("/tmp/zws/filesystem/sub", "sub.pdf");
    // With null criteria, the filesystem-dwg agent still applies its configured criteria: the .dwg
    // file is found and sub.pdf is not.
    Collection drawings = service.search("filesystem-dwg", null, null, null, true, 0, 0, null);
    // The datashare agent adds datashare.folder, the name of the datashare subfolder holding a
    // file of the same name, which here is sub.
    Collection enriched = service.search("filesystem-dwg-datashare", null, null, null, true, 0, 0, null);
    dwg.delete(); shared.delete(); pdf.delete();
    String found = "";
    for (Iterator i = drawings.iterator(); i.hasNext(); ) found += ((Metadata) i.next()).getName() + " ";
    assertTrue(found, found.contains(name) && !found.contains("sub.pdf"));
    Metadata m = null;
    // The loop stops at the first result named name. Since m is the last item read, the assertion
    // below fails if none matched.
    for (Iterator i = enriched.iterator(); i.hasNext() && (null == m || !name.equals(m.getName())); ) m = (Metadata) i.next();
    assertEquals(name, m.getName());
    assertEquals("sub", m.get("datashare.folder"));
  }
}
