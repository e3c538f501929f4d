/*
 * Session bean that answers document URLs by delegating to DocumentSvc, loading the node's
 * configuration when the container creates an instance.
 */
package zws.service.document;

import java.net.URL;
import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.origin.Origin;

public class DocumentServiceEJB implements SessionBean, DocumentService {

    public URL getURL(Origin origin) throws RemoteException {
        try {
            return DocumentSvc.getURL(origin);
        } catch (Exception e) {
            // Any failure is printed here and rethrown as a RemoteException whose message is the
            // origin's name.
            e.printStackTrace();
            throw new RemoteException(origin.getName(), e);
        }
    }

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
