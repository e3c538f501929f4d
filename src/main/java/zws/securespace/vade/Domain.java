package zws.securespace.vade;

/**
 * A vade space that users register into with a password.
 */
public class Domain extends VadeSpace {

  public static String TYPE = "domain";

  public Domain(String name) {
    super(name, TYPE);
  }
}
