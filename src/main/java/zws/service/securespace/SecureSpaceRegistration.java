/*
 * Remote interface for self-service access to vade spaces: registering a password, authenticating
 * a user or the guest, and changing a password. Its methods have the names and parameters of
 * SecureSpaceSvc methods, and each may fail with RemoteException.
 */
package zws.service.securespace;

import java.rmi.RemoteException;
import zws.securespace.User;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Password;

/**
 * Business interface of the SecureSpaceRegistration bean.
 */
public interface SecureSpaceRegistration extends java.rmi.Remote {

  public void register(User user, Domain domain, Password password) throws RemoteException;

  public User authenticate(String user, VadeSpace vSpace, Password password) throws RemoteException;

  public User authenticateGuest(VadeSpace vSpace) throws RemoteException;

  public void updatePassword(User user, VadeSpace dSpace, Password old, Password password) throws RemoteException;

  public void changePassword(User user, VadeSpace dSpace, Password password) throws RemoteException;

}
