/*
 * Session bean that passes each remote event call straight to the static EventHandlingSvc and
 * wraps any exception in a RemoteException whose message is this server's name, so the remote
 * caller sees which node raised it. Configuration is loaded once per bean instance in ejbCreate.
 */
package zws.service.event;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.handler.Handler;
import zws.util.RoutedEventBase;

/**
 * Bean implementation class for Enterprise Bean: EventHandlingService
 */
public class EventHandlingServiceEJB implements SessionBean, EventHandlingService {

    public void fire(Collection list) throws RemoteException {
        try {
            EventHandlingSvc.fire(list);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public void fire(RoutedEventBase evt) throws RemoteException {
        try {
            EventHandlingSvc.fire(evt);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public void register(Handler handler) throws RemoteException {
        try {
            EventHandlingSvc.register(handler);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    public void unregister(Handler handler) throws RemoteException {
        try {
            EventHandlingSvc.unregister(handler);
        } catch (Exception e) {
            throw new RemoteException(Server.getName(), e);
        }
    }

    /**
     * A failed load is only printed, so the instance is still created and later calls proceed
     * regardless.
     */
    public void ejbCreate() {
        try {
            zws.application.Configurator.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bean keeps no state of its own, so the container lifecycle callbacks have nothing to
     * release or restore.
     */
    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext ctx) {
    }
}
