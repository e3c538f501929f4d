// Stand-in for the web server that serves a node's download repository over HTTP:
// answers GET /<path>/<file> with the file of that name under the repository folder.
package webserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import zws.application.Properties;
import zws.application.server.datasource.Names;

public class FileServer {

    /** serves the download repository at the port and path the node's designstate.properties give */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(Properties.get(Names.DOWNLOAD_SERVER_PORT)), Properties.get(Names.DOWNLOAD_SERVER_PATH),
                new File(Properties.get(Names.DOWNLOAD_REPOSITORY)));
    }

    public static HttpServer start(int port, String path, final File repository) throws IOException {
        repository.mkdirs();
        final String prefix = "/" + path + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(prefix, new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                String name = x.getRequestURI().getPath().substring(prefix.length());
                File f = new File(repository, name);
                boolean ok = "GET".equals(x.getRequestMethod()) && f.isFile()
                        && f.getCanonicalPath().startsWith(repository.getCanonicalPath() + File.separator);
                x.sendResponseHeaders(ok ? 200 : 404, ok ? f.length() : -1);
                if (ok) {
                    OutputStream out = x.getResponseBody();
                    Files.copy(f.toPath(), out);
                    out.close();
                }
                x.close();
            }
        });
        server.start();
        return server;
    }
}
