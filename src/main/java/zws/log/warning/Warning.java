package zws.log.warning;

import java.io.Serializable;

/**
 * A warning raised by an operation that nevertheless goes on: the key of its
 * message and the exception that tells about it (ex. a MetadataException naming
 * the item concerned).
 */
public class Warning implements Serializable {

  public Warning(String messageKey, Exception e) {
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
