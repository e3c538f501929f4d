package zws.datasource.agile.op;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Attaches a file to an item through the attach program. Its instruction file
 * holds the server URL, the user, the part number and the file's path.
 */
public class AttachFile extends AgileOpBase {
	public String getEXEName() {
		return "attachFile.bat";
	}

	public void createInstructionFile(String filename) {
		Properties p = new Properties();
		p.setProperty("url", getURL());
		p.setProperty("username", getUsername());
		// Properties rejects null values, so url, username, part number and attachment must be set
		// before this runs; only the password gets an empty default.
		p.setProperty("password", (null == getPassword()) ? "" : getPassword());
		p.setProperty("partnumber", getPartnumber());
		p.setProperty("file", getAttachment().getAbsolutePath());
		try {
			// A failed write is only printed; the stream is closed either way and the method
			// returns normally.
			FileOutputStream out = new FileOutputStream(filename);
			try {
				p.store(out, "attach file");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getURL() { return url; }
	public void setURL(String s) { url = s; }

	public String getPartnumber() { return partnumber; }
	public void setPartnumber(String s) { partnumber = s; }

	public File getAttachment() { return attachment; }
	public void setAttachment(File f) { attachment = f; }

	private String url = null;
	private String partnumber = null;
	private File attachment = null;
}
