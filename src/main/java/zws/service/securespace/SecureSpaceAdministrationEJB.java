/*
 * Exposes secure-space administration to remote callers: registering users and guests, managing
 * passwords and authentications, creating, removing and querying users, user spaces and vade
 * spaces, and linking spaces to each other. Every business method passes its arguments unchanged
 * to the static SecureSpaceSvc method of the same name and returns that method's result directly.
 * Any Exception from the call is rethrown as a RemoteException whose message is the server name
 * and whose cause is the original exception. The bean holds no fields, so calls share only
 * whatever state SecureSpaceSvc keeps, and ejbCreate loads the application configuration before
 * calls are served.
 */
package zws.service.securespace;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.securespace.User;
import zws.securespace.user.UserSpace;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Authentication;
import zws.security.Password;

/**
 * Several method names are overloaded on User, UserSpace and VadeSpace parameters. Java picks the
 * overload from the argument's static type, so a bare null, as in create(null) or findUsers(null),
 * does not compile and must be cast to the intended type.
 */
public class SecureSpaceAdministrationEJB implements SessionBean, SecureSpaceAdministration {

  
  /**
   * Registers a user in a domain with a password. The three-argument register further down, which
   * takes a UserSpace, a VadeSpace and an Authentication, is a separate overload.
   */
  public void register(User user, Domain domain, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.register(user, domain, password);
    }catch(Exception e){
      // Only Exception and its subclasses are caught here and in every method below, so Errors
      // pass through unwrapped. The original exception stays available to the caller as the cause.
      throw new RemoteException(Server.getName(), e);
    }
  } 

  /**
   * Guest registration takes only the vade space, and the caller supplies no user or password.
   */
  public void registerGuest(VadeSpace vSpace) throws RemoteException{
    try{
      SecureSpaceSvc.registerGuest(vSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  } 
  
  /**
   * Unlike changePassword, this passes the current password to the service along with the new one.
   */
  public void updatePassword(User user, VadeSpace dSpace, Password old, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.updatePassword(user, dSpace, old, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * Sends only the new password, and no current password is passed on.
   */
  public void changePassword(User user, VadeSpace dSpace, Password password) throws RemoteException{
    try{
      SecureSpaceSvc.changePassword(user, dSpace, password);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * The Authentication methods mirror the password methods but work on a user space and vade space
   * pair instead of a single user.
   */
  public void register(UserSpace uSpace, VadeSpace dSpace, Authentication authentication)  throws RemoteException{
    try{
      SecureSpaceSvc.register(uSpace, dSpace, authentication);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * Returns whatever the service finds for the user space and vade space pair, with no check made
   * here.
   */
  public Authentication findAuthentication(UserSpace uSpace, VadeSpace dSpace)  throws RemoteException{
    try{
      return SecureSpaceSvc.findAuthentication(uSpace, dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public void changeAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication authentication)  throws RemoteException{
    try{
      SecureSpaceSvc.changeAuthentication(uSpace, dSpace, authentication);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * As with updatePassword, the old authentication is sent together with the new one, while
   * changeAuthentication above sends only the new one.
   */
  public void updateAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication old, Authentication authentication)  throws RemoteException{
    try{
      SecureSpaceSvc.updateAuthentication(uSpace, dSpace, old, authentication);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * Argument order differs between these methods: allow takes the user first, while both include
   * overloads take the vade space first.
   */
  public void allow(User user, UserSpace uSpace) throws RemoteException{
    try{
      SecureSpaceSvc.allow(user, uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public void include(VadeSpace dSpace, User user)throws RemoteException{
    try{
      SecureSpaceSvc.include(dSpace, user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * Differs from the include above only in the type of its second parameter, so the caller's
   * static type decides which service method runs.
   */
  public void include(VadeSpace dSpace, UserSpace uSpace)throws RemoteException{
    try{
      SecureSpaceSvc.include(dSpace, uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
 
  /**
   * Returns a raw Collection. The element types are set by SecureSpaceSvc and are not checked
   * here.
   */
  public Collection lookupVadeSpaceTypes()throws RemoteException{
    try{
      return SecureSpaceSvc.lookupVadeSpaceTypes();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection lookupUserSpaceTypes()throws RemoteException{
    try{
      return SecureSpaceSvc.lookupUserSpaceTypes();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * create and remove take the whole User object, while findUser looks a user up by a username
   * string.
   */
  public void create(User user) throws RemoteException{
    try{
      SecureSpaceSvc.create(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public void remove(User user) throws RemoteException{
    try{
      SecureSpaceSvc.remove(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * A failed lookup reaches the caller as a RemoteException, like any other failure.
   */
  public User findUser(String username)  throws RemoteException{
    try{
      return SecureSpaceSvc.findUser(username);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * findUsers has three forms (no argument, a vade space or a user space), and each goes to the
   * service overload with the same parameter.
   */
  public Collection findUsers()  throws RemoteException{
    try{
      return SecureSpaceSvc.findUsers();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUsers(VadeSpace dSpace)  throws RemoteException{
    try{
      return SecureSpaceSvc.findUsers(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUsers(UserSpace uSpace)  throws RemoteException{
    try{
      return SecureSpaceSvc.findUsers(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  /**
   * The user-space methods have the same shape as the user ones: create and remove take the
   * object, and findUserSpace takes a name string.
   */
  public void create(UserSpace uSpace)throws RemoteException{
    try{
      SecureSpaceSvc.create(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public void remove(UserSpace uSpace) throws RemoteException{
    try{
      SecureSpaceSvc.remove(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public UserSpace findUserSpace(String uSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpace(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * The six findUserSpaces forms combine an optional owner (none, a User or a VadeSpace) with an
   * optional type string. The findRootUserSpaces group below repeats the same six combinations.
   */
  public Collection findUserSpaces() throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUserSpaces(String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces(type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUserSpaces(User user) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUserSpaces(User user, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces(user, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUserSpaces(VadeSpace dSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findUserSpaces(VadeSpace dSpace, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findUserSpaces(dSpace, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootUserSpaces() throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findRootUserSpaces(String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces(type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootUserSpaces(User user) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootUserSpaces(User user, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces(user, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootUserSpaces(VadeSpace dSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootUserSpaces(VadeSpace dSpace, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootUserSpaces(dSpace, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * Forwarded in parent, child order, and unlinkSubSpace uses the same order.
   */
  public void linkSubSpace(UserSpace parent, UserSpace child) throws RemoteException{
    try{
      SecureSpaceSvc.linkSubSpace(parent, child);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public void unlinkSubSpace(UserSpace parent, UserSpace child) throws RemoteException{
    try{
      SecureSpaceSvc.unlinkSubSpace(parent, child);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findSubSpaces(UserSpace uSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findSubSpaces(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findParentSpaces(UserSpace uSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findParentSpaces(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  /**
   * The vade-space methods repeat the user-space set: create, remove, lookup by name string,
   * filtered finds, root finds and parent-child links.
   */
  public void create(VadeSpace dSpace)throws RemoteException{
    try{
      SecureSpaceSvc.create(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public void remove(VadeSpace dSpace)throws RemoteException{
    try{
      SecureSpaceSvc.remove(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public VadeSpace findVadeSpace(String dSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpace(dSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  /**
   * As with user spaces, findVadeSpaces and findRootVadeSpaces each come in six forms: no filter,
   * a type, a User, a User and type, a UserSpace, or a UserSpace and type.
   */
  public Collection findVadeSpaces() throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findVadeSpaces(String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces(type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findVadeSpaces(User user) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findVadeSpaces(User user, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces(user, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findVadeSpaces(UserSpace uSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findVadeSpaces(UserSpace uSpace, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findVadeSpaces(uSpace, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  /**
   * The root forms take the same filters as the plain finds. The service decides which spaces
   * count as roots.
   */
  public Collection findRootVadeSpaces() throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces();
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findRootVadeSpaces(String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces(type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findRootVadeSpaces(User user) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces(user);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findRootVadeSpaces(User user, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces(user, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findRootVadeSpaces(UserSpace uSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces(uSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findRootVadeSpaces(UserSpace uSpace, String type) throws RemoteException{
    try{
      return SecureSpaceSvc.findRootVadeSpaces(uSpace, type);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  /**
   * The vade link methods take two VadeSpace values in parent, child order and pass them on
   * unchanged.
   */
  public void linkSubVade(VadeSpace parent, VadeSpace child) throws RemoteException{
    try{
      SecureSpaceSvc.linkSubVade(parent, child);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public void unlinkSubVade(VadeSpace parent, VadeSpace child) throws RemoteException{
    try{
      SecureSpaceSvc.unlinkSubVade(parent, child);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }

  public Collection findSubVades(VadeSpace vSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findSubVades(vSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
  
  public Collection findParentVades(VadeSpace vSpace) throws RemoteException{
    try{
      return SecureSpaceSvc.findParentVades(vSpace);
    }catch(Exception e){
      throw new RemoteException(Server.getName(), e);
    }
  }
 
  /**
   * Configuration loads when the container creates the instance. A failure is only printed, so the
   * bean still serves calls against whatever configuration state exists.
   */
  public void ejbCreate() {
    try {
      Configurator.load();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * No fields or resources are held, so removal, passivation and activation have nothing to
   * release or restore.
   */
  public void ejbRemove() {
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

  /**
   * The session context is not stored, and no method here uses it.
   */
  public void setSessionContext(SessionContext ctx) {
  }

}
