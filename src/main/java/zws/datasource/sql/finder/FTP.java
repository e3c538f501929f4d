package zws.datasource.sql.finder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import zws.application.Names;
import zws.application.Properties;
import zws.data.Metadata;
import zws.datasource.sql.SQLSource;
import zws.exception.FailedToTransferFile;
import zws.origin.Origin;

/**
 * Finds the binary of a row of an SQLSource on an FTP server: the URL template
 * (ex: ftp://user:password@127.0.0.1:2121/drawings/{file_name}) is filled with
 * the values of the row's fields named in {braces}; the binary is fetched from
 * there into the temp-dir and its local URL answered. The SQLSource copies its
 * finder prototype for each origin.
 */
public class FTP implements Serializable, Cloneable {

    public FTP(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public Object copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @return the URL of the row's binary on the FTP server
     */
    private URL findRemote() throws Exception {
        Metadata row = datasource.find(origin, null);
        if (null == row) {
            throw new FailedToTransferFile("no row for " + origin);
        }
        StringBuffer url = new StringBuffer();
        int idx = 0;
        int start;
        while (-1 < (start = urlTemplate.indexOf(Names.VALUE_REF_START, idx))) {
            int end = urlTemplate.indexOf(Names.VALUE_REF_END, start);
            // the value encoded, so that a reserved character (#, ?, %) stays in the path
            String value = String.valueOf(row.get(urlTemplate.substring(start + 1, end).trim()));
            url.append(urlTemplate.substring(idx, start)).append(URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
            idx = end + 1;
        }
        return new URL(url.append(urlTemplate.substring(idx)).toString());
    }

    /**
     * fetches the row's binary over FTP.
     *
     * @return the URL of the fetched copy on this machine
     */
    public URL find() throws Exception {
        URL remote = findRemote();
        String user = "anonymous";
        String password = "zws@localhost";
        if (null != remote.getUserInfo()) {
            String[] userInfo = remote.getUserInfo().split(":", 2);
            user = URLDecoder.decode(userInfo[0], "UTF-8");
            password = (2 == userInfo.length) ? URLDecoder.decode(userInfo[1], "UTF-8") : "";
        }
        File dir = new File(Properties.get(Names.TEMP_DIR));
        dir.mkdirs();
        File local = File.createTempFile("ftp-", "-" + origin.getName(), dir);
        local.deleteOnExit();

        FTPClient ftp = new FTPClient();
        ftp.connect(remote.getHost(), (-1 == remote.getPort()) ? ftp.getDefaultPort() : remote.getPort());
        try {
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
                throw new FailedToTransferFile(remote.getHost() + " refused " + user + ": " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            OutputStream out = new FileOutputStream(local);
            boolean done;
            try {
                done = ftp.retrieveFile(remote.toURI().getPath(), out);
            } finally {
                out.close();
            }
            if (!done) {
                local.delete();
                throw new FailedToTransferFile(local, remote.getPath() + ": " + ftp.getReplyString());
            }
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
        return local.toURI().toURL();
    }

    public void setOrigin(Origin o) {
        origin = o;
    }

    public void setDatasource(SQLSource s) {
        datasource = s;
    }

    private String urlTemplate = null;
    private Origin origin = null;
    private SQLSource datasource = null;
}
