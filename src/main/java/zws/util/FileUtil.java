package zws.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies, saves and deletes files and folders.
 */
public class FileUtil {

  public static void copy(File source, File target) throws IOException {
    save(new FileInputStream(source), target, true);
  }

  /**
   * writes the stream to the file (creating its folder if needed).
   *
   * @param closeStream whether to close the input stream once it is read
   */
  public static void save(InputStream in, File target, boolean closeStream) throws IOException {
    File dir = target.getAbsoluteFile().getParentFile();
    if (!dir.exists()) {
      dir.mkdirs();
    }
    OutputStream out = null;
    try {
      out = new FileOutputStream(target);
      byte[] buffer = new byte[8192];
      int count;
      while (-1 != (count = in.read(buffer))) {
        out.write(buffer, 0, count);
      }
    } finally {
      if (null != out) {
        out.close();
      }
      if (closeStream) {
        in.close();
      }
    }
  }

  /**
   * deletes the file, or the folder with all it contains.
   */
  public static void delete(File f) {
    if (f.isDirectory()) {
      deleteContents(f);
    }
    f.delete();
  }

  /**
   * deletes all that the folder contains, keeping the folder.
   */
  public static void deleteContents(File dir) {
    File[] contents = dir.listFiles();
    if (null == contents) {
      return;
    }
    for (int idx = 0; idx < contents.length; idx++) {
      delete(contents[idx]);
    }
  }
}
// END OF FILE
