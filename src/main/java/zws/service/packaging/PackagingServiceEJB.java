/*
 * Session bean that answers downloadPackage by delegating to PackagingSvc and rethrows any failure
 * as a RemoteException named after this server.
 */
package zws.service.packaging;

import java.net.URL;
import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;

/**
 * Bean implementation class for Enterprise Bean: PackagingService
 */
public class PackagingServiceEJB implements SessionBean, PackagingService {

    public URL downloadPackage(String packageName) throws RemoteException {
        try {
            return PackagingSvc.downloadPackage(packageName);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    /**
     * Loads the node configuration on creation; a failure is printed and swallowed, so the bean is
     * created anyway.
     */
    public void ejbCreate() {
        try {
            zws.application.Configurator.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext ctx) {
    }
}
