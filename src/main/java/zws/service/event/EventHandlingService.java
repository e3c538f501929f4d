/*
 * Declares the remote event calls of a node: firing one routed event or a collection of them, and
 * passing a Handler to register or unregister.
 */
package zws.service.event;

import java.rmi.RemoteException;
import java.util.Collection;

import zws.handler.Handler;
import zws.util.RoutedEventBase;

/**
 * Remote business interface of a node's event handling service (EventHandlingSvc).
 */
public interface EventHandlingService extends java.rmi.Remote {

    public void fire(Collection list) throws RemoteException;

    public void fire(RoutedEventBase evt) throws RemoteException;

    public void register(Handler handler) throws RemoteException;

    public void unregister(Handler handler) throws RemoteException;
}
