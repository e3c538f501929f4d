package zws.service.packaging;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * Remote business interface of a node's packaging service: answers the URL
 * from which another node downloads a package's tarball.
 */
public interface PackagingService extends java.rmi.Remote {

    public URL downloadPackage(String packageName) throws RemoteException;
}
