package zws;

import java.io.InputStream;
import java.net.URL;

import zws.origin.Origin;
import zws.service.document.DocumentService;
import zws.service.document.DocumentSvc;

/**
 * Fetches an origin's binary from the node that holds it: asks that node's
 * document service for the URL it serves the binary at, then opens the stream.
 */
public class Downloader {

    public static URL getURL(Origin o) throws Exception {
        if (o.getServerName().equals(Server.getName())) {
            return DocumentSvc.getURL(o);
        }
        DocumentService service = (DocumentService) ServiceLocator.find(o.getServerName(), "DocumentService");
        return service.getURL(o);
    }

    public static InputStream download(Origin o) throws Exception {
        return getURL(o).openStream();
    }
}
