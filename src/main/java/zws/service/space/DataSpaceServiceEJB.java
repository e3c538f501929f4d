/*
 * Implements the remote data space interface as a session bean that hands each call, with the same
 * arguments, to the matching static method of DataSpaceSvc and returns that method's result. Any
 * exception from DataSpaceSvc is wrapped in a RemoteException whose message is this server's name,
 * so the caller learns which node failed and still gets the cause. The bean keeps no state of its
 * own. ejbCreate runs Configurator.load when the container creates the bean, and the other
 * lifecycle methods do nothing.
 */
package zws.service.space;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.pkg.DataPackage;
import zws.replication.report.ConflictReport;
import zws.security.Authentication;
import zws.space.DataSpace;

/**
 * Bean implementation class for Enterprise Bean: DataSpaceService
 */
public class DataSpaceServiceEJB implements SessionBean, DataSpaceService {

    public Collection getAvailableUpdates(DataSpace sourceSpace, DataSpace targetSpace) throws RemoteException {
        try {
            return DataSpaceSvc.getAvailableUpdates(sourceSpace, targetSpace);
        } catch (Exception e) {
            // Because this catches Exception rather than only checked exceptions, runtime failures
            // also reach the remote caller as a RemoteException with the cause attached.
            throw new RemoteException(Server.getName(), e);
        }
    }

    public DataPackage createDesignPackage(DataSpace sourceSpace, String packageName, Collection updates, String tarballName, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.createDesignPackage(sourceSpace, packageName, updates, tarballName, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public DataPackage createPackage(DataSpace sourceSpace, String packageName, Collection updates, String tarballName, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.createPackage(sourceSpace, packageName, updates, tarballName, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public Collection importDesignPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.importDesignPackage(targetSpace, dPkg, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public Collection importPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.importPackage(targetSpace, dPkg, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public Collection synchronizeFromPackage(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.synchronizeFromPackage(targetSpace, dPkg, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public ConflictReport reportConflicts(DataSpace targetSpace, DataPackage dPkg, Authentication id) throws RemoteException {
        try {
            return DataSpaceSvc.reportConflicts(targetSpace, dPkg, id);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    /**
     * A failure here is only printed, so the bean is still created and later calls go ahead
     * anyway.
     */
    public void ejbCreate() {
        try {
            zws.application.Configurator.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is nothing to release because the bean keeps no fields, which is also why passivation
     * and activation are empty.
     */
    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /**
     * The context is not kept, since no method here uses it.
     */
    public void setSessionContext(SessionContext ctx) {
    }
}
