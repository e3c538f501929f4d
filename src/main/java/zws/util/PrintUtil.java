package zws.util;

/**
 * Prints progress lines on the console of the node.
 */
public class PrintUtil {

  public static void println(String s) {
    System.out.println(s);
  }
}
// END OF FILE
