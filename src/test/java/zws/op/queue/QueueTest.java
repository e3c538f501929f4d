/*
 * Checks that a Queue passes items to its QueueOp on a thread other than the test's, in the order
 * they were added, and carries on after processNext throws for one of them. Each processNext call
 * first waits on a shared monitor, for a notify or at most two seconds, so the test can count
 * three queued items before any is done. It then releases them and expects only the two good items
 * to be recorded.
 */
package zws.op.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class QueueTest {

  @Test
  public void itemsAreProcessedInOrderOnTheQueuesThreadPastAFailure() throws Exception {
    final List done = new Vector();
    final Thread caller = Thread.currentThread();
    final Object gate = new Object();
    Queue q = new Queue(new QueueOp() {
      public void processNext(Object o) throws Exception {
        synchronized (gate) {
          gate.wait(2000);
        }
        assertTrue(Thread.currentThread() != caller);
        if ("bad".equals(o)) {
          throw new Exception("bad item");
        }
        done.add(o);
      }
      public void inactivate() {
      }
    });
    q.add("one");
    q.add("bad");
    q.add("two");
    assertEquals(3, q.getQueue().size());
    // Notifies the waiting processor up to 100 times, 20 ms apart, which bounds the wait to about
    // two seconds before the final size check.
    for (int idx = 0; idx < 100 && !q.getQueue().isEmpty(); idx++) {
      synchronized (gate) {
        gate.notifyAll();
      }
      Thread.sleep(20);
    }
    assertEquals(0, q.getQueue().size());
    assertEquals("[one, two]", done.toString());
  }
}
