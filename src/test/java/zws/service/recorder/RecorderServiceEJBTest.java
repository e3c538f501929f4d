/*
 * Drives the recorder bean, reached through the embedded node's lookup. Runs are recorded under a
 * namespace and a name, together with children, status changes, activity messages and end times,
 * and are then read back, purged and deleted. Each test builds its own records and deletes them.
 * The first test's namespace carries the current time, so its name and record queries see only
 * this run's records. The last test checks that a deleted id is answered with an exception naming
 * the recording.
 */
package zws.service.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.Server;
import zws.recorder.ExecutionActivity;
import zws.recorder.ExecutionRecord;

public class RecorderServiceEJBTest {

  @Test
  public void recordsRunsWithChildrenStatusActivityAndEnd() throws Exception {
    RecorderService r = (RecorderService) EmbeddedNode.lookup("RecorderService");
    String ns = "test-" + System.currentTimeMillis();
    // stampStartTime records a run with a given start stamp instead of the current time. The
    // assertion below shows that the stamp's second dotted field is a one-based month, because it
    // matches Calendar month index 1, and Calendar counts months from zero.
    long old = r.stampStartTime(ns, "nightly", "done", "2001.2.3.4.5.6", "old run");
    long run = r.recordStartTime(ns, "nightly", "started");
    // The child record is tied to run, and getParentRecording and getChildRecordings read that
    // link back below.
    long child = r.recordChildStartTime(run, ns, "step", "waiting");
    r.recordStatus(child, "working");
    r.recordActivity(child, "domain", "node", "info", "copied 3 files");
    r.recordEndTime(child, "done");

    ExecutionRecord rec = r.getRecording(old);
    assertEquals(new GregorianCalendar(2001, 1, 3, 4, 5, 6).getTime().getTime(), rec.getStartTime().getTime());
    assertEquals("old run", rec.getDescription());
    // The child's status is the one passed to recordEndTime, which replaces working.
    assertEquals("done", r.getStatus(child));
    assertNotNull(r.getRecording(child).getEndTime());
    // Only the child was ended, so the parent run still has no end time.
    assertNull(r.getRecording(run).getEndTime());
    assertEquals(run, r.getParentRecording(child).getId());
    assertNull(r.getParentRecording(run));
    assertEquals(Arrays.asList(new Object[] {r.getRecording(child)}), Arrays.asList(r.getChildRecordings(run).toArray()));
    assertEquals("copied 3 files", ((ExecutionActivity) r.getActivity(child).first()).getMessage());
    // Given a namespace and a name, getLastRecording returns the newest nightly run rather than
    // the stamped one; given only the namespace, it returns the newest record of any name, here
    // the child.
    assertEquals(run, r.getLastRecording(ns, "nightly").getId());
    assertEquals(child, r.getLastRecording(ns).getId());
    // Each name in the namespace comes back once, although nightly has two records.
    assertEquals(Arrays.asList(new Object[] {"nightly", "step"}), Arrays.asList(r.getNames(ns).toArray()));
    assertTrue(r.getNamespaces().contains(ns));
    assertEquals(2, r.getRecordings(ns, "nightly").size());

    // The cutoff falls after the stamped run and before the two current records, so only the
    // stamped record goes and one nightly run is left.
    r.purgeRecords(new GregorianCalendar(2002, 0, 1).getTime());
    assertEquals(1, r.getRecordings(ns, "nightly").size());
    // Deleting the parent run also leaves no step name, so its child record goes with it.
    r.deleteRecord(run);
    assertTrue(r.getNames(ns).isEmpty());
    assertEquals(Server.getName(), r.getServerName());
  }

  @Test
  public void keepsTheMillisecondsOfATimeUnder100() throws Exception {
    RecorderService r = (RecorderService) EmbeddedNode.lookup("RecorderService");
    while (System.currentTimeMillis() % 1000 > 50) Thread.sleep(1);
    long before = System.currentTimeMillis();
    long id = r.recordStartTime("test", "millis");
    long start = r.getRecording(id).getStartTime().getTime();
    assertTrue(before + " <= " + start, before <= start && start <= System.currentTimeMillis());
    r.deleteRecord(id);
  }

  @Test
  public void answersAnUnknownIdWithARemoteException() throws Exception {
    RecorderService r = (RecorderService) EmbeddedNode.lookup("RecorderService");
    long id = r.recordStartTime("test", "gone");
    r.deleteRecord(id);
    // Each failure's message names the missing recording as "recording" followed by its id.
    try { r.getRecording(id); fail(); } catch (Exception e) { assertTrue(e.getMessage().indexOf("recording " + id) >= 0); }
    try { r.recordEndTime(id); fail(); } catch (Exception e) { assertTrue(e.getMessage().indexOf("recording " + id) >= 0); }
    try { r.recordActivity(id, "d", "n", "t", "m"); fail(); } catch (Exception e) { assertTrue(e.getMessage().indexOf("recording " + id) >= 0); }
    // A child of a deleted run and a stamp that is not in the dotted form must also fail, though
    // their messages are not checked.
    try { r.recordChildStartTime(id, "test", "orphan"); fail(); } catch (Exception e) { }
    try { r.stampStartTime("test", "bad", "yesterday"); fail(); } catch (Exception e) { }
  }
}
