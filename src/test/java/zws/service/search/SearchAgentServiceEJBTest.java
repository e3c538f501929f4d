package zws.service.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;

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
    Collection results = service.search("filesystem", "( name='bracket-node' )", null, null, true, 0, 0, null);
    file.delete();
    assertEquals(1, results.size());
    assertEquals("bracket-node.dwg", ((Metadata) results.iterator().next()).getName());

    // a datasource whose root is not a folder: its search fails
    FileSystemSource broken = new FileSystemSource();
    broken.setName("node-test-broken");
    broken.setRoot("/dev/null");
    SearchAgentSvc.add((SearchAgent) broken.materializeSearchAgent());
    try {
      service.search("node-test-broken", "( name='*' )", null, null, true, 0, 0, null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("err.search.failed"));
    }
  }
}
