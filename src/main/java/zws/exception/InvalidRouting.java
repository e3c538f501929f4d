/*
 * A checked exception; given a domain and a server, its message is "domain.server".
 */
package zws.exception;

public class InvalidRouting extends Exception {
    public InvalidRouting() {
        super();
    }

    public InvalidRouting(String msg) {
        super(msg);
    }

    public InvalidRouting(String domainName, String serverName) {
        super(domainName + "." + serverName);
    }
}
