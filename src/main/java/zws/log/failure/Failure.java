package zws.log.failure;

import java.io.Serializable;

/**
 * A failure met by an operation: the key of its message and the exception behind it, if any.
 */
public class Failure implements Serializable {

  public Failure(String messageKey) {
    this(messageKey, null);
  }

  public Failure(String messageKey, Exception e) {
    this.messageKey = messageKey;
    this.exception = e;
  }

  public String getMessageKey() {
    return messageKey;
  }

  public Exception getException() {
    return exception;
  }

  public String toString() {
    return messageKey;
  }

  private String messageKey = null;
  private Exception exception = null;
}
// END OF FILE
