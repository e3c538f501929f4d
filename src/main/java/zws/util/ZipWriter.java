package zws.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip file (zipFilename) of a source file or folder, or of a list of files.
 */
public class ZipWriter {

    /**
     * zips the source; a folder's contents are stored under their paths within it.
     */
    public void execute() throws IOException {
        if (source.isDirectory()) {
            packageFiles(source.listFiles());
        } else {
            packageFiles(new File[] {source});
        }
    }

    /**
     * zips the files (a folder with its contents) under their own names.
     */
    public void packageFiles(File[] files) throws IOException {
        if (null == files || 0 == files.length) {
            return; // nothing to package: no zip is written
        }
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilename));
        try {
            for (int idx = 0; null != files && idx < files.length; idx++) {
                add(zip, files[idx], files[idx].getName());
            }
        } finally {
            zip.close();
        }
    }

    private void add(ZipOutputStream zip, File f, String entryName) throws IOException {
        if (f.isDirectory()) {
            File[] kids = f.listFiles();
            for (int idx = 0; idx < kids.length; idx++) {
                add(zip, kids[idx], entryName + "/" + kids[idx].getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(f);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                zip.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    public void setZipFilename(String s) {
        zipFilename = s;
    }

    public void setSource(File f) {
        source = f;
    }

    private String zipFilename = null;
    private File source = null;
}
