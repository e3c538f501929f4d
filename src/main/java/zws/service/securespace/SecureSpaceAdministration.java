/*
 * Remote interface for administering secure spaces: passwords of users per domain or vade space,
 * credentials of user spaces per vade space, memberships, and the creation, lookup and linking of
 * users, user spaces and vade spaces. Each method has the name and parameters of a public static
 * method of SecureSpaceSvc, where the matching behavior is written out. Every call may fail with
 * RemoteException.
 */
package zws.service.securespace;

import java.rmi.RemoteException;
import java.util.Collection;
import zws.securespace.User;
import zws.securespace.user.UserSpace;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Authentication;
import zws.security.Password;

/**
 * Business interface of the SecureSpaceAdministration bean.
 */
public interface SecureSpaceAdministration extends java.rmi.Remote {

  /**
   * The SecureSpaceSvc method of this shape requires a vade space named like the domain and
   * creates the user when unknown.
   */
  public void register(User user, Domain domain, Password password) throws RemoteException;

  /**
   * Guest access to a vade space rests on membership, not on a password.
   */
  public void registerGuest(VadeSpace vSpace) throws RemoteException;

  /**
   * Takes the old password so it can be checked first; changePassword below takes none and
   * replaces it unchecked.
   */
  public void updatePassword(User user, VadeSpace dSpace, Password old, Password password) throws RemoteException;

  public void changePassword(User user, VadeSpace dSpace, Password password) throws RemoteException;

  /**
   * This overload, on a user space and a vade space, stores credentials instead of a password.
   */
  public void register(UserSpace uSpace, VadeSpace dSpace, Authentication authentication) throws RemoteException;

  /**
   * SecureSpaceSvc answers null when the user space holds no credentials for the vade space.
   */
  public Authentication findAuthentication(UserSpace uSpace, VadeSpace dSpace) throws RemoteException;

  public void changeAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication authentication) throws RemoteException;

  /**
   * In SecureSpaceSvc the old credentials must match in both username and password before the
   * replacement is written.
   */
  public void updateAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication old, Authentication authentication) throws RemoteException;

  /**
   * Grants a user membership in a user space; SecureSpaceSvc adds a row without checking that
   * either name exists.
   */
  public void allow(User user, UserSpace uSpace) throws RemoteException;

  public void include(VadeSpace dSpace, User user) throws RemoteException;

  public void include(VadeSpace dSpace, UserSpace uSpace) throws RemoteException;

  /**
   * Both type lookups answer the distinct, non-null type names in sorted order.
   */
  public Collection lookupVadeSpaceTypes() throws RemoteException;

  public Collection lookupUserSpaceTypes() throws RemoteException;

  public void create(User user) throws RemoteException;

  public void remove(User user) throws RemoteException;

  public User findUser(String username) throws RemoteException;

  public Collection findUsers() throws RemoteException;

  public Collection findUsers(VadeSpace dSpace) throws RemoteException;

  public Collection findUsers(UserSpace uSpace) throws RemoteException;

  public void create(UserSpace uSpace) throws RemoteException;

  public void remove(UserSpace uSpace) throws RemoteException;

  public UserSpace findUserSpace(String uSpace) throws RemoteException;

  public Collection findUserSpaces() throws RemoteException;

  public Collection findUserSpaces(String type) throws RemoteException;

  public Collection findUserSpaces(User user) throws RemoteException;

  public Collection findUserSpaces(User user, String type) throws RemoteException;

  public Collection findUserSpaces(VadeSpace dSpace) throws RemoteException;

  public Collection findUserSpaces(VadeSpace dSpace, String type) throws RemoteException;

  /**
   * In SecureSpaceSvc a root user space is one that no link names as a child; the type overloads
   * also keep a single type.
   */
  public Collection findRootUserSpaces() throws RemoteException;

  public Collection findRootUserSpaces(String type) throws RemoteException;

  public Collection findRootUserSpaces(User user) throws RemoteException;

  public Collection findRootUserSpaces(User user, String type) throws RemoteException;

  public Collection findRootUserSpaces(VadeSpace dSpace) throws RemoteException;

  public Collection findRootUserSpaces(VadeSpace dSpace, String type) throws RemoteException;

  /**
   * These parent and child links decide what findSubSpaces, findParentSpaces and the root finders
   * answer.
   */
  public void linkSubSpace(UserSpace parent, UserSpace child) throws RemoteException;

  public void unlinkSubSpace(UserSpace parent, UserSpace child) throws RemoteException;

  public Collection findSubSpaces(UserSpace uSpace) throws RemoteException;

  public Collection findParentSpaces(UserSpace uSpace) throws RemoteException;

  public void create(VadeSpace dSpace) throws RemoteException;

  public void remove(VadeSpace dSpace) throws RemoteException;

  public VadeSpace findVadeSpace(String dSpace) throws RemoteException;

  public Collection findVadeSpaces() throws RemoteException;

  public Collection findVadeSpaces(String type) throws RemoteException;

  public Collection findVadeSpaces(User user) throws RemoteException;

  public Collection findVadeSpaces(User user, String type) throws RemoteException;

  public Collection findVadeSpaces(UserSpace uSpace) throws RemoteException;

  public Collection findVadeSpaces(UserSpace uSpace, String type) throws RemoteException;

  /**
   * Root vade spaces are likewise those that no vade space link names as a child.
   */
  public Collection findRootVadeSpaces() throws RemoteException;

  public Collection findRootVadeSpaces(String type) throws RemoteException;

  public Collection findRootVadeSpaces(User user) throws RemoteException;

  public Collection findRootVadeSpaces(User user, String type) throws RemoteException;

  public Collection findRootVadeSpaces(UserSpace uSpace) throws RemoteException;

  public Collection findRootVadeSpaces(UserSpace uSpace, String type) throws RemoteException;

  /**
   * A linked child vade space drops out of the root vade space finders.
   */
  public void linkSubVade(VadeSpace parent, VadeSpace child) throws RemoteException;

  public void unlinkSubVade(VadeSpace parent, VadeSpace child) throws RemoteException;

  public Collection findSubVades(VadeSpace vSpace) throws RemoteException;

  public Collection findParentVades(VadeSpace vSpace) throws RemoteException;

}
