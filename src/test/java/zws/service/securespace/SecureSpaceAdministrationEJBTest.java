package zws.service.securespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.exception.NameNotFound;
import zws.securespace.User;
import zws.securespace.user.UserSpace;
import zws.securespace.vade.VadeSpace;
import zws.security.Authentication;

public class SecureSpaceAdministrationEJBTest {

  /**
   * The time stamp makes every name unique to this run, so spaces and users left on the embedded
   * node by an earlier run never collide. It is static, so both tests share one value and rely on
   * different prefixes to stay apart.
   */
  static String id = "" + System.currentTimeMillis();

  static SecureSpaceAdministration admin() throws Exception {
    return (SecureSpaceAdministration) EmbeddedNode.lookup("SecureSpaceAdministration");
  }

  /**
   * This compares by equals and in order, not by identity. Every expected array here holds at most
   * one element, so order never matters yet.
   */
  static void assertSame(Object[] expected, Collection actual) {
    assertEquals(Arrays.asList(expected), Arrays.asList(actual.toArray()));
  }

  @Test
  public void createsFindsLinksIncludesAndRemovesSpaces() throws Exception {
    SecureSpaceAdministration a = admin();
    User ann = new User("ann" + id), bob = new User("bob" + id);
    UserSpace eng = new UserSpace("eng" + id, "group" + id), mech = new UserSpace("mech" + id, "team" + id);
    VadeSpace site = new VadeSpace("site" + id, "site" + id), cell = new VadeSpace("cell" + id, "cell" + id);
    // Everything must be created before it is allowed, linked or included.
    a.create(ann); a.create(bob); a.create(eng); a.create(mech); a.create(site); a.create(cell);
    a.allow(ann, eng); a.allow(bob, mech);
    a.linkSubSpace(eng, mech); a.linkSubVade(site, cell);
    // Site includes the user space eng, so ann reaches site through eng. Cell includes bob
    // directly, not through a user space.
    a.include(site, eng); a.include(cell, bob);

    assertEquals(ann, a.findUser(ann.getName()));
    assertNull(a.findUser("nobody" + id));
    // The node holds the users of other tests too, so only containment can be checked.
    assertTrue(a.findUsers().containsAll(Arrays.asList(new User[] {ann, bob})));
    assertSame(new User[] {ann}, a.findUsers(eng));
    assertSame(new User[] {ann}, a.findUsers(site));
    assertEquals("team" + id, a.findUserSpace(mech.getName()).getType());
    assertSame(new UserSpace[] {mech}, a.findUserSpaces("team" + id));
    assertSame(new UserSpace[] {eng}, a.findUserSpaces(ann));
    assertSame(new UserSpace[] {}, a.findUserSpaces(ann, "team" + id));
    assertSame(new UserSpace[] {eng}, a.findUserSpaces(site));
    assertSame(new UserSpace[] {eng}, a.findUserSpaces(site, "group" + id));
    assertTrue(a.findRootUserSpaces().contains(eng) && !a.findRootUserSpaces().contains(mech));
    assertSame(new UserSpace[] {}, a.findRootUserSpaces("team" + id));
    // Bob belongs only to mech, which sits under eng, so bob has no root user space.
    assertSame(new UserSpace[] {}, a.findRootUserSpaces(bob));
    assertSame(new UserSpace[] {eng}, a.findRootUserSpaces(ann, "group" + id));
    assertSame(new UserSpace[] {eng}, a.findRootUserSpaces(site));
    assertSame(new UserSpace[] {}, a.findRootUserSpaces(site, "team" + id));
    assertSame(new UserSpace[] {mech}, a.findSubSpaces(eng));
    assertSame(new UserSpace[] {eng}, a.findParentSpaces(mech));
    assertEquals("cell" + id, a.findVadeSpace(cell.getName()).getType());
    assertTrue(a.findVadeSpaces().containsAll(Arrays.asList(new VadeSpace[] {site, cell})));
    assertSame(new VadeSpace[] {cell}, a.findVadeSpaces("cell" + id));
    assertSame(new VadeSpace[] {site}, a.findVadeSpaces(ann));
    assertSame(new VadeSpace[] {cell}, a.findVadeSpaces(bob, "cell" + id));
    assertSame(new VadeSpace[] {site}, a.findVadeSpaces(eng));
    assertSame(new VadeSpace[] {}, a.findVadeSpaces(eng, "cell" + id));
    assertTrue(a.findRootVadeSpaces().contains(site) && !a.findRootVadeSpaces().contains(cell));
    assertSame(new VadeSpace[] {site}, a.findRootVadeSpaces("site" + id));
    // Cell is linked under site, so it is not a root space. After the unlink below it becomes one,
    // and bob gets [cell].
    assertSame(new VadeSpace[] {}, a.findRootVadeSpaces(bob));
    assertSame(new VadeSpace[] {site}, a.findRootVadeSpaces(ann, "site" + id));
    assertSame(new VadeSpace[] {site}, a.findRootVadeSpaces(eng));
    assertSame(new VadeSpace[] {}, a.findRootVadeSpaces(eng, "cell" + id));
    assertSame(new VadeSpace[] {cell}, a.findSubVades(site));
    assertSame(new VadeSpace[] {site}, a.findParentVades(cell));
    assertTrue(a.lookupUserSpaceTypes().containsAll(Arrays.asList(new String[] {"group" + id, "team" + id})));
    assertTrue(a.lookupVadeSpaceTypes().containsAll(Arrays.asList(new String[] {"site" + id, "cell" + id})));

    a.unlinkSubSpace(eng, mech); a.unlinkSubVade(site, cell);
    assertSame(new UserSpace[] {}, a.findSubSpaces(eng));
    assertSame(new VadeSpace[] {cell}, a.findRootVadeSpaces(bob));
    // Removing eng also drops its inclusion in site, and removing cell drops bob's inclusion. The
    // next two checks rely on this.
    a.remove(ann); a.remove(eng); a.remove(cell);
    assertNull(a.findUser(ann.getName()));
    assertSame(new UserSpace[] {}, a.findUserSpaces(site));
    assertSame(new VadeSpace[] {}, a.findVadeSpaces(bob));
    // The failure reaches the caller wrapped, and its cause is the NameNotFound. Removing or
    // unlinking something already gone fails rather than doing nothing.
    try { a.remove(eng); fail(); } catch (Exception e) { assertTrue(e.getCause() instanceof NameNotFound); }
    try { a.unlinkSubVade(site, cell); fail(); } catch (Exception e) { assertTrue(e.getCause() instanceof NameNotFound); }
    // Creating a user that already exists fails. Any exception is accepted.
    try { a.create(bob); fail(); } catch (Exception e) { }
    // These removals clean up what remains, so nothing of this run is left on the node.
    a.remove(bob); a.remove(mech); a.remove(site);
  }

  @Test
  public void registersFindsAndChangesCredentialsOfAUserSpaceForAVadeSpace() throws Exception {
    SecureSpaceAdministration a = admin();
    // A null type is accepted.
    UserSpace qa = new UserSpace("qa" + id, null);
    VadeSpace plm = new VadeSpace("plm" + id, null);
    a.create(qa); a.create(plm);
    // Until a pair is registered, its authentication is null rather than an error.
    assertNull(a.findAuthentication(qa, plm));
    a.register(qa, plm, new Authentication("qa", "one"));
    // A change replaces the credentials without checking them. An update, below, needs the current
    // credentials and fails on a mismatch, leaving "two" in place.
    a.changeAuthentication(qa, plm, new Authentication("qa", "two"));
    assertEquals("two", a.findAuthentication(qa, plm).getPassword());
    try { a.updateAuthentication(qa, plm, new Authentication("qa", "one"), new Authentication("qa", "three")); fail(); } catch (Exception e) { }
    // An update may change the user name as well as the password.
    a.updateAuthentication(qa, plm, new Authentication("qa", "two"), new Authentication("qb", "three"));
    assertEquals("qb", a.findAuthentication(qa, plm).getUsername());
    assertEquals("three", a.findAuthentication(qa, plm).getPassword());
    // A pair can be registered only once, even after its credentials have changed.
    try { a.register(qa, plm, new Authentication("qa", "one")); fail(); } catch (Exception e) { }
    a.remove(qa); a.remove(plm);
  }
}
