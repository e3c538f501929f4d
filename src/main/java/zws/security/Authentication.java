package zws.security;

import java.io.Serializable;

/**
 * The identity and credentials of the person on whose behalf an operation runs.
 */
public class Authentication implements Serializable {

  public Authentication() {
  }

  public Authentication(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String s) {
    username = s;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String s) {
    password = s;
  }

  public String toString() {
    return username;
  }

  private String username = null;
  private String password = null;
}
// END OF FILE
