/*
 * Stores replication policies as named prototypes in one PrototypeSvc namespace and wires each
 * added policy into event handling. Adding a policy stores it and makes sure this server's event
 * client has one design-replication handler. It then registers seven handlers, each configured
 * from the policy, with the central server's client. Update is a remove followed by an add.
 */
package zws.service.replication.policy;

import java.util.Collection;

import zws.EventHandlingClient;
import zws.Server;
import zws.application.Names;
import zws.application.Properties;
import zws.exception.DuplicateName;
import zws.exception.InitializationError;
import zws.exception.NameNotFound;
import zws.handler.ier.hi.ReplicateDesignHandler;
import zws.handler.replication.DeleteItem;
import zws.handler.replication.DeleteVersion;
import zws.handler.replication.Demote;
import zws.handler.replication.Move;
import zws.handler.replication.Promote;
import zws.handler.replication.Rename;
import zws.handler.replication.ReplicateCheckin;
import zws.replication.policy.ReplicationPolicy;
import zws.service.PrototypeSvc;
import zws.util.PrototypeCollection;

public class ReplicationPolicySvc {

  public static String NAMESPACE = "zws-replication-policy-service";

  public static String getNamespace() {
    return NAMESPACE;
  }

  public static ReplicationPolicy find(String name) throws NameNotFound {
    return (ReplicationPolicy)PrototypeSvc.lookup(NAMESPACE, name);
  }

  public static Collection getPrototypeNames() {
    return PrototypeSvc.getPrototypeNames(NAMESPACE);
  }

  public static PrototypeCollection findAll() {
    return PrototypeSvc.findAll(NAMESPACE);
  }

  /**
   * The prototype is stored before any handler work, so a failure below leaves it in the
   * namespace; every exception from registration is rethrown as InitializationError carrying the
   * policy name and the cause's message, not the cause itself.
   */
  public static void add(ReplicationPolicy x) throws DuplicateName, InitializationError {
    PrototypeSvc.add(NAMESPACE, x);
    try {
      registerDesignReplicationHandler();
      // Policy handlers go to the client of the server named by the CENTRAL_SERVER property, while
      // the design handler goes to this server's own client.
      EventHandlingClient c = EventHandlingClient.getClient(Properties.get(Names.CENTRAL_SERVER));
      Rename h = new Rename();
      h.configure(x);
      Move m = new Move();
      m.configure(x);
      Promote p = new Promote();
      p.configure(x);
      Demote d = new Demote();
      d.configure(x);
      ReplicateCheckin r = new ReplicateCheckin();
      r.configure(x);
      DeleteItem del = new DeleteItem();
      del.configure(x);
      DeleteVersion vDel = new DeleteVersion();
      vDel.configure(x);
      c.register(h);
      c.register(m);
      c.register(p);
      c.register(d);
      c.register(r);
      c.register(del);
      c.register(vDel);
    } catch (Exception e) {
      throw new InitializationError("registering policy "+x.getName()+": "+e.getMessage());
    }
  }

  /**
   * The synchronized null check lets concurrent adds register only one design handler per class
   * load; the field is set only after register returns, so a failed attempt is retried on the next
   * add.
   */
  private static synchronized void registerDesignReplicationHandler() throws Exception {
    if (null != replicationDesignHandler) return;
    ReplicateDesignHandler h = new ReplicateDesignHandler();
    EventHandlingClient.getClient(Server.getName()).register(h);
    replicationDesignHandler = h;
    
  }

  private static ReplicateDesignHandler replicationDesignHandler = null;
  
  /**
   * Removes by name first, so if the add fails the previous policy under that name is already gone
   * from the namespace.
   */
  public static void update(ReplicationPolicy x) throws DuplicateName, InitializationError {
    remove(x.getName());
    try {
      add(x);
    } catch (Exception ex) {
      throw ex;
    }
  }

  public static void remove(ReplicationPolicy x) {
    remove(x.getName());
  }

  public static void remove(String name) {
    PrototypeSvc.remove(NAMESPACE, name);
  }

  public static void unload() {
    PrototypeSvc.unload(NAMESPACE);
  }

}
