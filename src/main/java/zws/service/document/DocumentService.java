package zws.service.document;

import java.net.URL;
import java.rmi.RemoteException;

import zws.origin.Origin;

/**
 * Business interface of the DocumentService bean: answers the URL at which
 * this node serves the binary of an origin it holds.
 */
public interface DocumentService extends java.rmi.Remote {

    public URL getURL(Origin origin) throws RemoteException;
}
