package zws;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import zws.application.Names;
import zws.application.Properties;

/**
 * Looks up the session beans of a node over ejbd. A node, named by its server
 * or host name, is reached at the address its node-address.&lt;name&gt; setting gives
 * (host[:port]), else at the name itself; the port defaults to server-port.
 */
public class ServiceLocator {
  public static Object find(String node, String ejbName) throws NamingException {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
    env.put(Context.PROVIDER_URL, "ejbd://" + getAddress(node));
    return new InitialContext(env).lookup(ejbName + "Remote");
  }

  public static String getAddress(String node) {
    String address = Properties.get(Names.NODE_ADDRESS + node);
    if (null == address) address = node;
    if (address.indexOf(':') < 0) address = address + ":" + Properties.get(Names.SERVER_PORT);
    return address;
  }
}
// END OF FILE
