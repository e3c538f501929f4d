/*
 * Offers the self-service side of secure spaces to remote callers: registering, authenticating a
 * named user or a guest against a vade space, and changing passwords. Each method passes its
 * arguments to the static SecureSpaceSvc method of the same name and wraps any Exception in a
 * RemoteException carrying the server name, and ejbCreate loads the configuration first.
 */
package zws.service.securespace;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.securespace.User;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Password;

public class SecureSpaceRegistrationEJB implements SessionBean, SecureSpaceRegistration {

  
  public void register(User user, Domain domain, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.register(user, domain, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  } 

  /**
   * The user is given as a plain username string, and the User returned comes straight from the
   * service.
   */
  public User authenticate(String user, VadeSpace vSpace, Password password) throws RemoteException{
    try{
      return SecureSpaceSvc.authenticate(user, vSpace, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  } 

  /**
   * Guest authentication needs only the vade space, and no username or password is sent.
   */
  public User authenticateGuest(VadeSpace vSpace) throws RemoteException {
    try{
      return SecureSpaceSvc.authenticateGuest(vSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public void updatePassword(User user, VadeSpace dSpace, Password old, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.updatePassword(user, dSpace, old, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public void changePassword(User user, VadeSpace dSpace, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.changePassword(user, dSpace, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * A configuration error is printed and otherwise ignored, so the instance is still created.
   */
  public void ejbCreate() {
    try {
      Configurator.load();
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
