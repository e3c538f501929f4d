package zws.op.queue;

/**
 * The operation a Queue runs on each item it holds, one item at a time.
 */
public abstract class QueueOp {

  public QueueOp() {
  }

  public abstract void processNext(Object o) throws Exception;

  /**
   * called once the queue has stopped.
   */
  public abstract void inactivate();
}
// END OF FILE
