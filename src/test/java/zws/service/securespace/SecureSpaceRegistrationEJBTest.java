/*
 * Drives the registration bean alongside the administration bean returned by
 * SecureSpaceAdministrationEJBTest.admin(). Domain, space and user names carry the current time,
 * so each run creates new ones. Users are registered into a domain with a password and
 * authenticated by name, domain and password, and their passwords are updated or replaced. Once a
 * user is allowed into a user space, authentication also carries the credentials that space
 * registered for the domain. Each test removes what it created.
 */
package zws.service.securespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.securespace.User;
import zws.securespace.user.UserSpace;
import zws.securespace.vade.Domain;
import zws.securespace.vade.VadeSpace;
import zws.security.Authentication;
import zws.security.Password;

public class SecureSpaceRegistrationEJBTest {

  @Test
  public void registersAuthenticatesAndChangesPasswords() throws Exception {
    SecureSpaceAdministration a = SecureSpaceAdministrationEJBTest.admin();
    SecureSpaceRegistration r = (SecureSpaceRegistration) EmbeddedNode.lookup("SecureSpaceRegistration");
    String id = "r" + System.currentTimeMillis();
    Domain corp = new Domain("corp" + id);
    UserSpace eng = new UserSpace("eng" + id, null);
    User cy = new User("cy" + id);
    a.create(corp); a.create(eng);
    r.register(cy, corp, new Password("one"));
    assertEquals(cy, a.findUser(cy.getName()));
    // Before cy is allowed into a space with registered credentials, authentication succeeds but
    // carries no credentials.
    assertNull(r.authenticate(cy.getName(), corp, new Password("one")).getAuthentication());
    a.allow(cy, eng);
    // Registers an Authentication for eng in corp; once cy is allowed into eng, authenticating cy
    // in corp returns it, with the username pm.
    a.register(eng, corp, new Authentication("pm", "agile"));
    User in = r.authenticate(cy.getName(), corp, new Password("one"));
    assertEquals(cy, in);
    assertEquals("pm", in.getAuthentication().getUsername());
    // A wrong password and an unknown user are both refused.
    try { r.authenticate(cy.getName(), corp, new Password("two")); fail(); } catch (Exception e) { }
    try { r.authenticate("nobody" + id, corp, new Password("one")); fail(); } catch (Exception e) { }

    // updatePassword checks the old password first and refuses a wrong one, while changePassword
    // sets a new password without needing the old one.
    try { r.updatePassword(cy, corp, new Password("wrong"), new Password("two")); fail(); } catch (Exception e) { }
    r.updatePassword(cy, corp, new Password("one"), new Password("two"));
    r.authenticate(cy.getName(), corp, new Password("two"));
    r.changePassword(cy, corp, new Password("three"));
    r.authenticate(cy.getName(), corp, new Password("three"));
    // changePassword for a space that cy is not registered in is refused.
    try { r.changePassword(cy, new VadeSpace("other" + id, null), new Password("x")); fail(); } catch (Exception e) { }
    a.remove(cy); a.remove(eng); a.remove(corp);
  }

  @Test
  public void refusesAnUnknownDomainBeforeWritingTheUser() throws Exception {
    SecureSpaceRegistration r = (SecureSpaceRegistration) EmbeddedNode.lookup("SecureSpaceRegistration");
    String id = "u" + System.currentTimeMillis();
    try { r.register(new User("lost" + id), new Domain("none" + id), new Password("one")); fail(); } catch (Exception e) { }
    // Administration finding no user of that name shows that the failed register stored nothing.
    assertNull(SecureSpaceAdministrationEJBTest.admin().findUser("lost" + id));
  }

  @Test
  public void letsTheGuestInOnlyWhereRegistered() throws Exception {
    SecureSpaceAdministration a = SecureSpaceAdministrationEJBTest.admin();
    SecureSpaceRegistration r = (SecureSpaceRegistration) EmbeddedNode.lookup("SecureSpaceRegistration");
    String id = "g" + System.currentTimeMillis();
    VadeSpace open = new VadeSpace("open" + id, null), closed = new VadeSpace("closed" + id, null);
    a.create(open); a.create(closed);
    // registerGuest opens the space to the GUEST user, who then appears among the space's users; a
    // space without that registration refuses guest authentication.
    a.registerGuest(open);
    assertEquals(SecureSpaceSvc.GUEST, r.authenticateGuest(open).getName());
    assertTrue(a.findUsers(open).contains(new User(SecureSpaceSvc.GUEST)));
    try { r.authenticateGuest(closed); fail(); } catch (Exception e) { }
    a.remove(open); a.remove(closed);
  }
}
