package zws.securespace.vade;

import java.io.Serializable;

/**
 * A named space that users and user spaces are included in, of a
 * given type; vade spaces are linked as parent and child spaces.
 */
public class VadeSpace implements Serializable {

  public VadeSpace(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() { return name; }

  public String getType() { return type; }

  public boolean equals(Object o) {
    return (o instanceof VadeSpace) && name.equals(((VadeSpace) o).name);
  }

  public int hashCode() { return name.hashCode(); }

  private String name;
  private String type;
}
