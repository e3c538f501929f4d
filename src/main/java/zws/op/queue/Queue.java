package zws.op.queue;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds items and processes them in the order they were added, one at a time,
 * with its QueueOp, on a thread of its own. An item stays in the queue until it
 * has been processed.
 */
public class Queue implements Runnable {

  public Queue(QueueOp op) {
    this.op = op;
    Thread t = new Thread(this, "queue-" + op.getClass().getName());
    t.setDaemon(true);
    t.start();
  }

  public synchronized void add(Object o) {
    items.addLast(o);
    notifyAll();
  }

  /**
   * @return the items waiting in (or being processed by) the queue
   */
  public synchronized Collection getQueue() {
    return new Vector(items);
  }

  public void run() {
    try {
      while (true) {
        Object next;
        synchronized (this) {
          while (items.isEmpty()) {
            wait();
          }
          next = items.getFirst();
        }
        try {
          op.processNext(next);
        } catch (Exception e) {
          log.error("failed to process " + next, e);
        }
        synchronized (this) {
          items.removeFirst();
        }
      }
    } catch (InterruptedException stop) {
      op.inactivate();
    }
  }

  private QueueOp op = null;
  private LinkedList items = new LinkedList();
  private static Logger log = Logger.getLogger(Queue.class);
}
// END OF FILE
