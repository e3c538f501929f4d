package zws.securespace;

import java.io.Serializable;

import zws.security.Authentication;

/**
 * A user of the secure spaces, known by its name; an authenticated
 * user carries its Authentication for the vade space it logged into.
 */
public class User implements Serializable {

  public User(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public Authentication getAuthentication() { return authentication; }

  public void setAuthentication(Authentication a) { authentication = a; }

  public boolean equals(Object o) {
    return (o instanceof User) && name.equals(((User) o).name);
  }

  public int hashCode() { return name.hashCode(); }

  private String name;
  private Authentication authentication = null;
}
