/*
 * Declares the remote operations on data spaces: finding the updates between a source and a target
 * space, packing chosen updates into a named package with a tarball name, and importing,
 * synchronizing or checking conflicts for a package against a target space. As java.rmi.Remote
 * requires, each method declares RemoteException.
 */
package zws.service.space;

import java.rmi.RemoteException;
import java.util.Collection;

import zws.pkg.DataPackage;
import zws.replication.report.ConflictReport;
import zws.security.Authentication;
import zws.space.DataSpace;

/**
 * Remote business interface of a node's data space service: the DataSpaceSvc
 * operations that another node calls while replicating.
 */
public interface DataSpaceService extends java.rmi.Remote {

    /**
     * Both spaces are passed so that updates are judged between them; the result is a raw
     * Collection, so callers must cast its items.
     */
    public Collection getAvailableUpdates(DataSpace sourceSpace, DataSpace targetSpace) throws RemoteException;

    public DataPackage createDesignPackage(DataSpace sourceSpace, String packageName, Collection updates, String tarballName, Authentication id) throws RemoteException;

    public DataPackage createPackage(DataSpace sourceSpace, String packageName, Collection updates, String tarballName, Authentication id) throws RemoteException;

    public Collection importDesignPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException;

    public Collection importPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException;

    public Collection synchronizeFromPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException;

    public ConflictReport reportConflicts(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException;
}
