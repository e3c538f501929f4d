package zws.data.filter.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import zws.search.criteria.Comparison;
import zws.search.criteria.Grouping;
import zws.util.FileNameUtil;

/**
 * Accepts the files whose name and type (extension) it includes, and lists the
 * folders to search, as a group of a file search criteria defines them:
 * <ul>
 * <li><code>name='pattern'</code> includes the file names (without their type)
 *     matching the pattern, in which '*' stands for any characters; '*' includes all names</li>
 * <li><code>type='dwg'</code> includes the type; without any type, all types are included</li>
 * <li><code>folder='path'</code> a folder (of the datasource) to search, without its sub-folders</li>
 * <li><code>root-folder='path'</code> a folder to search with all its sub-folders</li>
 * </ul>
 * Names and types are compared ignoring case.
 */
public class SimpleFileFilter implements FileFilter {

  public void define(Grouping g) {
    Iterator i = g.getComparisons().iterator();
    while (i.hasNext()) {
      Comparison c = (Comparison) i.next();
      String field = c.getFieldName();
      if (NAME.equalsIgnoreCase(field)) {
        includeFileName(c.getValue());
      } else if (TYPE.equalsIgnoreCase(field)) {
        includeFileType(c.getValue());
      } else if (FOLDER.equalsIgnoreCase(field)) {
        absoluteFolders.add(c.getValue());
      } else if (ROOT_FOLDER.equalsIgnoreCase(field)) {
        rootFolders.add(c.getValue());
      }
    }
  }

  public boolean accept(File f) {
    String name = f.getName();
    if (!fileTypes.isEmpty() && !fileTypes.contains(FileNameUtil.getFileNameExtension(name).toLowerCase())) {
      return false;
    }
    if (includeAllFileNames) {
      return true;
    }
    String baseName = FileNameUtil.getBaseName(name).toLowerCase();
    Iterator i = fileNames.iterator();
    while (i.hasNext()) {
      String pattern = (String) i.next();
      if (matches(baseName, pattern) || matches(name.toLowerCase(), pattern)) {
        return true;
      }
    }
    return false;
  }

  // '*' matches any characters
  private static boolean matches(String s, String pattern) {
    int star = pattern.indexOf('*');
    if (-1 == star) {
      return s.equals(pattern);
    }
    if (!s.startsWith(pattern.substring(0, star))) {
      return false;
    }
    String rest = pattern.substring(star + 1);
    for (int idx = star; idx <= s.length(); idx++) {
      if (matches(s.substring(idx), rest)) {
        return true;
      }
    }
    return false;
  }

  public void includeFileName(String pattern) {
    if ("*".equals(pattern)) {
      includeAllFileNames = true;
    }
    fileNames.add(pattern.toLowerCase());
  }

  public void includeFileType(String type) {
    fileTypes.add(type.toLowerCase());
  }

  public void setIncludeAllFileNames(boolean b) {
    includeAllFileNames = b;
  }

  /**
   * @return the folders to search without their sub-folders
   */
  public List getAbsoluteFoldersToSearch() {
    return absoluteFolders;
  }

  /**
   * @return the folders to search with all their sub-folders
   */
  public List getRootFoldersToSearch() {
    return rootFolders;
  }

  public static String NAME = "name";
  public static String TYPE = "type";
  public static String FOLDER = "folder";
  public static String ROOT_FOLDER = "root-folder";

  private boolean includeAllFileNames = false;
  private List fileNames = new Vector();
  private List fileTypes = new Vector();
  private List absoluteFolders = new Vector();
  private List rootFolders = new Vector();
}
// END OF FILE
