package zws;

import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import zws.application.Configurator;
import zws.application.Names;

/**
 * Starts this node: its configuration loaded, the node's session beans
 * (META-INF/ejb-jar.xml) in the embedded EJB container, served over ejbd at
 * server-address:server-port until the process is stopped.
 */
public class StartNode {
  public static void main(String[] args) throws Exception {
    final EJBContainer container = start();
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() { container.close(); }
    });
    System.out.println(Server.getName() + " serves at ejbd://" + Server.getIPAddress() + ":" + zws.application.Properties.get(Names.SERVER_PORT));
    Thread.currentThread().join();
  }

  public static EJBContainer start() {
    try {
      Configurator.load();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Properties p = new Properties();
    p.put("openejb.embedded.remotable", "true");
    p.put("ejbd.bind", Server.getIPAddress());
    p.put("ejbd.port", zws.application.Properties.get(Names.SERVER_PORT));
    p.put("ejbds.disabled", "true");
    p.put("admin.disabled", "true");
    return EJBContainer.createEJBContainer(p);
  }
}
// END OF FILE
