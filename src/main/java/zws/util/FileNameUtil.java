package zws.util;

/**
 * Parts of file names: base name and extension (the text after the last '.').
 */
public class FileNameUtil {

  /**
   * @return the extension of the file name without the '.', or "" if it has none
   */
  public static String getFileNameExtension(String filename) {
    int idx = filename.lastIndexOf('.');
    if (-1 == idx) {
      return "";
    }
    return filename.substring(idx + 1);
  }

  /**
   * @return the file name without its extension
   */
  public static String getBaseName(String filename) {
    int idx = filename.lastIndexOf('.');
    if (-1 == idx) {
      return filename;
    }
    return filename.substring(0, idx);
  }

  /**
   * @return the file name with its extension replaced by the type (ex. "a.dwg", "pdf" gives "a.pdf")
   */
  public static String convertType(String filename, String type) {
    return getBaseName(filename) + "." + type;
  }
}
// END OF FILE
