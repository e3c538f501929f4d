package zws.securespace.user;

import java.io.Serializable;

/**
 * A named space of users, of a given type; user spaces are linked
 * as parent and child spaces.
 */
public class UserSpace implements Serializable {

  public UserSpace(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() { return name; }

  public String getType() { return type; }

  public boolean equals(Object o) {
    return (o instanceof UserSpace) && name.equals(((UserSpace) o).name);
  }

  public int hashCode() { return name.hashCode(); }

  private String name;
  private String type;
}
