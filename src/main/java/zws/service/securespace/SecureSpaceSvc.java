/*
 * Stores and queries users, user spaces, vade spaces and their links through parameterized SQL;
 * each public method becomes one or two statements run by the private JDBC helpers at the end.
 * Writes go through execute, or through update when touching no row must raise NameNotFound; reads
 * go through rows and are turned in place into Strings, Authentications, Users or spaces. The
 * space finders share one query builder, select, whose condition strings hold ? marks that params
 * fills with one name repeated, then the type. Authentication compares stored passwords, or guest
 * membership, before answering a User that carries its user spaces' credentials.
 */
package zws.service.securespace;

import java.util.Collection;
import java.util.Vector;

import zws.application.Properties;
import zws.application.server.securespace.Names;
import zws.database.MySQL;
import zws.exception.NameNotFound;
import zws.securespace.User;
import zws.securespace.user.UserSpace;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Authentication;
import zws.security.Password;

/**
 * Keeps the users, user spaces and vade spaces, their links, the users'
 * passwords and the user spaces' credentials for vade spaces in the
 * database named by the zws-securespace-database property (a JDBC URL).
 */
public class SecureSpaceSvc {

  /**
   * Fixed user name that registerGuest creates and includes and that authenticateGuest looks for
   * in vade_space_user.
   */
  public static String GUEST = "guest";

  //==================================================================================================================
  // registration
  //==================================================================================================================

  /**
   * Registers the user (created when new) in the domain with the password.
   */
  public static void register(User user, Domain domain, Password password) throws Exception {
    // A domain is accepted only when a vade space of its name exists, because the password row is
    // keyed by that name and authenticate reads it back by the vade space's name.
    if (null == findVadeSpace(domain.getName())) throw new NameNotFound(domain.getName());
    // Users are created on demand, so registering a known user in a second domain only adds
    // another password row.
    if (null == findUser(user.getName())) create(user);
    // Only a password row is written; the user is not put in vade_space_user, so
    // findUsers(VadeSpace) does not list it because of this call.
    execute("INSERT INTO password (user, vade, password) VALUES (?,?,?)",
            new Object[] { user.getName(), domain.getName(), password.getValue() });
  }

  /**
   * Includes the guest user (created when new) in the vade space.
   */
  public static void registerGuest(VadeSpace vSpace) throws Exception {
    User guest = new User(GUEST);
    // Creating the guest only when absent lets later vade spaces reuse the same user; this method
    // writes no password row, and authenticateGuest checks the inclusion instead.
    if (null == findUser(GUEST)) create(guest);
    include(vSpace, guest);
  }

  /**
   * Answers the user, with its Authentication for the vade space,
   * when the password is the one registered for it in that space.
   */
  public static User authenticate(String user, VadeSpace vSpace, Password password) throws Exception {
    Vector stored = strings("SELECT password FROM password WHERE user=? AND vade=?", new Object[] { user, vSpace.getName() });
    // An unknown user, an unregistered vade space and a wrong password all end in the same
    // SecurityException; only the first row's value is compared, by exact String equality.
    if (stored.isEmpty() || !stored.get(0).equals(password.getValue())) {
      throw new SecurityException(user + " refused in " + vSpace.getName());
    }
    return authenticated(user, vSpace);
  }

  /**
   * Answers the guest user of the vade space, refused unless registered there.
   */
  public static User authenticateGuest(VadeSpace vSpace) throws Exception {
    // The guest passes on vade_space_user membership alone; no password is compared.
    if (strings("SELECT user FROM vade_space_user WHERE user=? AND vade=?", new Object[] { GUEST, vSpace.getName() }).isEmpty()) {
      throw new SecurityException(GUEST + " refused in " + vSpace.getName());
    }
    return authenticated(GUEST, vSpace);
  }

  /**
   * Builds the User and attaches the credentials held for the vade space by the user spaces it is
   * allowed in. Rows are ordered by user space name and the first wins: allowed in spaces "a" and
   * "b", both holding credentials for the vade space, the user gets those of "a". With none, the
   * User is answered without an Authentication.
   */
  private static User authenticated(String name, VadeSpace vSpace) throws Exception {
    User u = new User(name);
    Vector ids = authentications("SELECT a.username, a.password FROM authentication a JOIN user_space_user u ON a.space=u.space"
                                 + " WHERE u.user=? AND a.vade=? ORDER BY a.space", new Object[] { name, vSpace.getName() });
    if (!ids.isEmpty()) u.setAuthentication((Authentication) ids.get(0));
    return u;
  }

  public static void updatePassword(User user, VadeSpace dSpace, Password old, Password password) throws Exception {
    Vector stored = strings("SELECT password FROM password WHERE user=? AND vade=?", new Object[] { user.getName(), dSpace.getName() });
    // A missing password row is NameNotFound, kept apart from a wrong old password, which is
    // SecurityException.
    if (stored.isEmpty()) throw new NameNotFound(user.getName() + " in " + dSpace.getName());
    if (!stored.get(0).equals(old.getValue())) throw new SecurityException("wrong password for " + user.getName());
    // The old password is checked here only; changePassword itself replaces it unchecked.
    changePassword(user, dSpace, password);
  }

  public static void changePassword(User user, VadeSpace dSpace, Password password) throws Exception {
    // update raises NameNotFound when no row matches the user and vade space, so this never
    // creates a password row.
    update(user.getName() + " in " + dSpace.getName(), "UPDATE password SET password=? WHERE user=? AND vade=?",
           new Object[] { password.getValue(), user.getName(), dSpace.getName() });
  }

  //==================================================================================================================
  // credentials of user spaces for vade spaces
  //==================================================================================================================

  public static void register(UserSpace uSpace, VadeSpace dSpace, Authentication authentication) throws Exception {
    // One credentials row per call; the names of the user space and vade space are not checked
    // here.
    execute("INSERT INTO authentication (space, vade, username, password) VALUES (?,?,?,?)",
            new Object[] { uSpace.getName(), dSpace.getName(), authentication.getUsername(), authentication.getPassword() });
  }

  /**
   * Answers the credentials of the user space for the vade space, null for none.
   */
  public static Authentication findAuthentication(UserSpace uSpace, VadeSpace dSpace) throws Exception {
    Vector ids = authentications("SELECT username, password FROM authentication WHERE space=? AND vade=?",
                                 new Object[] { uSpace.getName(), dSpace.getName() });
    // Only the first row is answered, and null tells callers that the user space holds no
    // credentials for the vade space.
    return ids.isEmpty() ? null : (Authentication) ids.get(0);
  }

  public static void changeAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication authentication) throws Exception {
    // update raises NameNotFound when the user space has no credentials row for that vade space.
    update(uSpace.getName() + " in " + dSpace.getName(), "UPDATE authentication SET username=?, password=? WHERE space=? AND vade=?",
           new Object[] { authentication.getUsername(), authentication.getPassword(), uSpace.getName(), dSpace.getName() });
  }

  public static void updateAuthentication(UserSpace uSpace, VadeSpace dSpace, Authentication old, Authentication authentication) throws Exception {
    // Reading the stored row first makes a missing row NameNotFound before any comparison.
    Authentication stored = findAuthentication(uSpace, dSpace);
    if (null == stored) throw new NameNotFound(uSpace.getName() + " in " + dSpace.getName());
    // Both fields of old must equal the stored ones, a null matching only a null; otherwise
    // SecurityException and nothing changes.
    if (!same(stored.getUsername(), old.getUsername()) || !same(stored.getPassword(), old.getPassword())) {
      throw new SecurityException("wrong authentication for " + uSpace.getName());
    }
    changeAuthentication(uSpace, dSpace, authentication);
  }

  private static boolean same(String a, String b) {
    // same(null, null) is true, same(null, "x") and same("x", null) are false; otherwise
    // String.equals decides.
    return (null == a) ? (null == b) : a.equals(b);
  }

  //==================================================================================================================
  // membership
  //==================================================================================================================

  public static void allow(User user, UserSpace uSpace) throws Exception {
    // allow and both include methods insert link rows without checking that the named user or
    // spaces exist.
    execute("INSERT INTO user_space_user (space, user) VALUES (?,?)", new Object[] { uSpace.getName(), user.getName() });
  }

  public static void include(VadeSpace dSpace, User user) throws Exception {
    execute("INSERT INTO vade_space_user (vade, user) VALUES (?,?)", new Object[] { dSpace.getName(), user.getName() });
  }

  public static void include(VadeSpace dSpace, UserSpace uSpace) throws Exception {
    execute("INSERT INTO vade_space_space (vade, space) VALUES (?,?)", new Object[] { dSpace.getName(), uSpace.getName() });
  }

  public static Collection lookupVadeSpaceTypes() throws Exception {
    // Rows whose type is null are skipped; strings turns the distinct, sorted types into Strings.
    return strings("SELECT DISTINCT type FROM vade_space WHERE type IS NOT NULL ORDER BY type", new Object[0]);
  }

  public static Collection lookupUserSpaceTypes() throws Exception {
    return strings("SELECT DISTINCT type FROM user_space WHERE type IS NOT NULL ORDER BY type", new Object[0]);
  }

  //==================================================================================================================
  // users
  //==================================================================================================================

  public static void create(User user) throws Exception {
    execute("INSERT INTO users (name) VALUES (?)", new Object[] { user.getName() });
  }

  public static void remove(User user) throws Exception {
    // The statement deletes from users only; NameNotFound when no user has that name.
    update(user.getName(), "DELETE FROM users WHERE name=?", new Object[] { user.getName() });
  }

  /**
   * Answers the user, null for an unknown name.
   */
  public static User findUser(String username) throws Exception {
    Collection c = users("name=?", new Object[] { username });
    // The first match in name order is answered, null when none.
    return c.isEmpty() ? null : (User) c.iterator().next();
  }

  public static Collection findUsers() throws Exception {
    // 1=1 fills the WHERE that users always appends, so every user comes back.
    return users("1=1", new Object[0]);
  }

  /**
   * Answers the users included in the vade space, themselves or through a user space.
   */
  public static Collection findUsers(VadeSpace dSpace) throws Exception {
    // The vade name is bound twice, once for direct members and once for members of included user
    // spaces; UNION lists a user reached both ways once.
    return users("name IN (SELECT user FROM vade_space_user WHERE vade=? UNION SELECT u.user FROM user_space_user u"
                 + " JOIN vade_space_space v ON u.space=v.space WHERE v.vade=?)", new Object[] { dSpace.getName(), dSpace.getName() });
  }

  public static Collection findUsers(UserSpace uSpace) throws Exception {
    return users("name IN (SELECT user FROM user_space_user WHERE space=?)", new Object[] { uSpace.getName() });
  }

  //==================================================================================================================
  // user spaces
  //==================================================================================================================

  public static void create(UserSpace uSpace) throws Exception {
    execute("INSERT INTO user_space (name, type) VALUES (?,?)", new Object[] { uSpace.getName(), uSpace.getType() });
  }

  public static void remove(UserSpace uSpace) throws Exception {
    update(uSpace.getName(), "DELETE FROM user_space WHERE name=?", new Object[] { uSpace.getName() });
  }

  /**
   * Answers the user space, null for an unknown name.
   */
  public static UserSpace findUserSpace(String uSpace) throws Exception {
    // name=? serves as the condition so that params binds the wanted name to its single ? mark.
    Vector c = userSpaces("name=?", uSpace, null, false);
    return c.isEmpty() ? null : (UserSpace) c.get(0);
  }

  /**
   * These one-line finders differ only in the condition, the name bound to it, the type filter and
   * whether only roots are kept.
   */
  public static Collection findUserSpaces() throws Exception { return userSpaces(null, null, null, false); }

  public static Collection findUserSpaces(String type) throws Exception { return userSpaces(null, null, type, false); }

  public static Collection findUserSpaces(User user) throws Exception { return userSpaces(OF_USER, user.getName(), null, false); }

  public static Collection findUserSpaces(User user, String type) throws Exception { return userSpaces(OF_USER, user.getName(), type, false); }

  public static Collection findUserSpaces(VadeSpace dSpace) throws Exception { return userSpaces(IN_VADE, dSpace.getName(), null, false); }

  public static Collection findUserSpaces(VadeSpace dSpace, String type) throws Exception { return userSpaces(IN_VADE, dSpace.getName(), type, false); }

  public static Collection findRootUserSpaces() throws Exception { return userSpaces(null, null, null, true); }

  public static Collection findRootUserSpaces(String type) throws Exception { return userSpaces(null, null, type, true); }

  public static Collection findRootUserSpaces(User user) throws Exception { return userSpaces(OF_USER, user.getName(), null, true); }

  public static Collection findRootUserSpaces(User user, String type) throws Exception { return userSpaces(OF_USER, user.getName(), type, true); }

  public static Collection findRootUserSpaces(VadeSpace dSpace) throws Exception { return userSpaces(IN_VADE, dSpace.getName(), null, true); }

  public static Collection findRootUserSpaces(VadeSpace dSpace, String type) throws Exception { return userSpaces(IN_VADE, dSpace.getName(), type, true); }

  public static void linkSubSpace(UserSpace parent, UserSpace child) throws Exception {
    // A linked child is no longer a root, so it drops out of findRootUserSpaces.
    execute("INSERT INTO user_space_link (parent, child) VALUES (?,?)", new Object[] { parent.getName(), child.getName() });
  }

  public static void unlinkSubSpace(UserSpace parent, UserSpace child) throws Exception {
    // The parent/child pair names the absent link in NameNotFound when no row was deleted.
    update(parent.getName() + "/" + child.getName(), "DELETE FROM user_space_link WHERE parent=? AND child=?",
           new Object[] { parent.getName(), child.getName() });
  }

  public static Collection findSubSpaces(UserSpace uSpace) throws Exception {
    // findParentSpaces below reads the same link table the other way round.
    return userSpaces("name IN (SELECT child FROM user_space_link WHERE parent=?)", uSpace.getName(), null, false);
  }

  public static Collection findParentSpaces(UserSpace uSpace) throws Exception {
    return userSpaces("name IN (SELECT parent FROM user_space_link WHERE child=?)", uSpace.getName(), null, false);
  }

  //==================================================================================================================
  // vade spaces
  //==================================================================================================================

  public static void create(VadeSpace dSpace) throws Exception {
    execute("INSERT INTO vade_space (name, type) VALUES (?,?)", new Object[] { dSpace.getName(), dSpace.getType() });
  }

  public static void remove(VadeSpace dSpace) throws Exception {
    update(dSpace.getName(), "DELETE FROM vade_space WHERE name=?", new Object[] { dSpace.getName() });
  }

  /**
   * Answers the vade space, null for an unknown name.
   */
  public static VadeSpace findVadeSpace(String dSpace) throws Exception {
    // As in findUserSpace, name=? carries the wanted name through params.
    Vector c = vadeSpaces("name=?", dSpace, null, false);
    return c.isEmpty() ? null : (VadeSpace) c.get(0);
  }

  /**
   * The vade space finders mirror the user space ones, through vadeSpaces and the WITH_USER and
   * WITH_SPACE conditions.
   */
  public static Collection findVadeSpaces() throws Exception { return vadeSpaces(null, null, null, false); }

  public static Collection findVadeSpaces(String type) throws Exception { return vadeSpaces(null, null, type, false); }

  public static Collection findVadeSpaces(User user) throws Exception { return vadeSpaces(WITH_USER, user.getName(), null, false); }

  public static Collection findVadeSpaces(User user, String type) throws Exception { return vadeSpaces(WITH_USER, user.getName(), type, false); }

  public static Collection findVadeSpaces(UserSpace uSpace) throws Exception { return vadeSpaces(WITH_SPACE, uSpace.getName(), null, false); }

  public static Collection findVadeSpaces(UserSpace uSpace, String type) throws Exception { return vadeSpaces(WITH_SPACE, uSpace.getName(), type, false); }

  public static Collection findRootVadeSpaces() throws Exception { return vadeSpaces(null, null, null, true); }

  public static Collection findRootVadeSpaces(String type) throws Exception { return vadeSpaces(null, null, type, true); }

  public static Collection findRootVadeSpaces(User user) throws Exception { return vadeSpaces(WITH_USER, user.getName(), null, true); }

  public static Collection findRootVadeSpaces(User user, String type) throws Exception { return vadeSpaces(WITH_USER, user.getName(), type, true); }

  public static Collection findRootVadeSpaces(UserSpace uSpace) throws Exception { return vadeSpaces(WITH_SPACE, uSpace.getName(), null, true); }

  public static Collection findRootVadeSpaces(UserSpace uSpace, String type) throws Exception { return vadeSpaces(WITH_SPACE, uSpace.getName(), type, true); }

  public static void linkSubVade(VadeSpace parent, VadeSpace child) throws Exception {
    // A linked child drops out of findRootVadeSpaces.
    execute("INSERT INTO vade_space_link (parent, child) VALUES (?,?)", new Object[] { parent.getName(), child.getName() });
  }

  public static void unlinkSubVade(VadeSpace parent, VadeSpace child) throws Exception {
    update(parent.getName() + "/" + child.getName(), "DELETE FROM vade_space_link WHERE parent=? AND child=?",
           new Object[] { parent.getName(), child.getName() });
  }

  public static Collection findSubVades(VadeSpace vSpace) throws Exception {
    return vadeSpaces("name IN (SELECT child FROM vade_space_link WHERE parent=?)", vSpace.getName(), null, false);
  }

  public static Collection findParentVades(VadeSpace vSpace) throws Exception {
    return vadeSpaces("name IN (SELECT parent FROM vade_space_link WHERE child=?)", vSpace.getName(), null, false);
  }

  //==================================================================================================================
  // JDBC
  //==================================================================================================================

  private static String OF_USER = "name IN (SELECT space FROM user_space_user WHERE user=?)";
  /**
   * Each condition holds ? marks that params fills with one name: OF_USER picks the spaces a user
   * is allowed in, IN_VADE the spaces included in a vade space, WITH_SPACE the vade spaces that
   * include a space.
   */
  private static String IN_VADE = "name IN (SELECT space FROM vade_space_space WHERE vade=?)";
  private static String WITH_SPACE = "name IN (SELECT vade FROM vade_space_space WHERE space=?)";
  // vade spaces that include the user, itself or through a user space
  private static String WITH_USER = "name IN (SELECT vade FROM vade_space_user WHERE user=? UNION SELECT v.vade FROM vade_space_space v"
                                    + " JOIN user_space_user u ON v.space=u.space WHERE u.user=?)";

  private static MySQL db() {
    // A new MySQL object is made from the configured database property for every statement.
    return new MySQL(Properties.get(Names.SECURE_SPACE_DATABASE));
  }

  private static int execute(String sql, Object[] args) throws Exception {
    // Answers the row count that MySQL.update reports for the statement.
    return db().update(sql, args);
  }

  /** runs sql; refused when it touches no row of what. */
  private static void update(String what, String sql, Object[] args) throws Exception {
    // Zero touched rows means the named thing was absent, so updates and deletes of unknown names
    // raise NameNotFound.
    if (0 == execute(sql, args)) throw new NameNotFound(what);
  }

  /** answers the rows of sql, each a String[] of its columns. */
  private static Vector rows(String sql, Object[] args) throws Exception {
    // Copied into a Vector so that the callers below can replace each row in place with the object
    // it becomes.
    return new Vector(db().query(sql, args));
  }

  private static Vector strings(String sql, Object[] args) throws Exception {
    Vector v = rows(sql, args);
    // Each row is replaced by its first column.
    for (int i = 0; i < v.size(); i++) v.set(i, ((String[]) v.get(i))[0]);
    return v;
  }

  private static Vector authentications(String sql, Object[] args) throws Exception {
    Vector v = rows(sql, args);
    // Column 0 is the username and column 1 the password, the order of every SELECT passed here.
    for (int i = 0; i < v.size(); i++) v.set(i, new Authentication(((String[]) v.get(i))[0], ((String[]) v.get(i))[1]));
    return v;
  }

  private static Collection users(String where, Object[] args) throws Exception {
    // where is joined in as SQL text, so callers pass only fixed conditions and bind their values
    // through args.
    Vector v = strings("SELECT name FROM users WHERE " + where + " ORDER BY name", args);
    for (int i = 0; i < v.size(); i++) v.set(i, new User((String) v.get(i)));
    return v;
  }

  /** user spaces matching cond (each of its parameters the given name) and type, and roots only. */
  private static Vector userSpaces(String cond, String name, String type, boolean root) throws Exception {
    // select and params are built from the same cond and type, so the ? marks and values line up:
    // first those of cond, then the one of type=?.
    Vector v = rows(select("user_space", "user_space_link", cond, type, root), params(cond, name, type));
    // Column 0 is the name and column 1 the type.
    for (int i = 0; i < v.size(); i++) v.set(i, new UserSpace(((String[]) v.get(i))[0], ((String[]) v.get(i))[1]));
    return v;
  }

  private static Vector vadeSpaces(String cond, String name, String type, boolean root) throws Exception {
    Vector v = rows(select("vade_space", "vade_space_link", cond, type, root), params(cond, name, type));
    for (int i = 0; i < v.size(); i++) v.set(i, new VadeSpace(((String[]) v.get(i))[0], ((String[]) v.get(i))[1]));
    return v;
  }

  private static String select(String table, String links, String cond, String type, boolean root) {
    // WHERE 1=1 lets every optional filter start with AND.
    String sql = "SELECT name, type FROM " + table + " WHERE 1=1";
    if (null != cond) sql += " AND " + cond;
    if (null != type) sql += " AND type=?";
    // Roots are rows never named as a child in the link table.
    if (root) sql += " AND name NOT IN (SELECT child FROM " + links + ")";
    // For OF_USER, type "team" and root this gives SELECT name, type FROM user_space WHERE 1=1 AND
    // name IN (SELECT space FROM user_space_user WHERE user=?) AND type=? AND name NOT IN (SELECT
    // child FROM user_space_link) ORDER BY name.
    return sql + " ORDER BY name";
  }

  private static Object[] params(String cond, String name, String type) {
    Vector p = new Vector();
    // Counts the ? marks in cond by the length lost when they are removed: WITH_USER has two, so
    // params(WITH_USER, "bob", "team") gives ["bob", "bob", "team"]; a null cond binds no name.
    int n = (null == cond) ? 0 : cond.length() - cond.replace("?", "").length();
    for (int i = 0; i < n; i++) p.add(name);
    // The type comes last, as select appends type=? after cond.
    if (null != type) p.add(type);
    return p.toArray();
  }
}
