/*
 * Wraps a password string as a serializable value that getValue answers unchanged.
 */
package zws.security;

import java.io.Serializable;

/**
 * A user's password.
 */
public class Password implements Serializable {

  public Password(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  private String value;
}
