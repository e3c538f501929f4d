package zws;

import java.net.ServerSocket;

import javax.ejb.embeddable.EJBContainer;

import zws.application.Configurator;
import zws.application.Names;
import zws.application.Properties;

/**
 * Test helper: starts this node once per test run as bin/start-node.sh does (StartNode),
 * on a free port, and looks its beans up over ejbd as the node's clients do.
 */
public class EmbeddedNode {
  /**
   * Starts the container at most once per JVM. It is synchronized so that concurrent callers
   * cannot start two. A failed configuration load is only printed, and startup goes on.
   */
  public static synchronized void start() throws Exception {
    if (null != container) return;
    try {
      Configurator.load();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Port 0 asks the OS for a free port. It is recorded as the server port and released for the
    // node to bind.
    ServerSocket socket = new ServerSocket(0);
    Properties.set(Names.SERVER_PORT, String.valueOf(socket.getLocalPort()));
    socket.close();
    container = StartNode.start();
  }

  /**
   * the bean of this ejb-name (ex: "TopologyService"), through its business interface.
   */
  public static Object lookup(String ejbName) throws Exception {
    start();
    return ServiceLocator.find(Server.getName(), ejbName);
  }

  private static EJBContainer container = null;
}
