package zws;

import zws.handler.Handler;
import zws.service.event.EventHandlingService;
import zws.service.event.EventHandlingServiceEJB;
import zws.util.RoutedEventBase;

/**
 * Client of the event handling service of the node of a server name; this
 * node's own service is called in place (it is also reached while the node
 * loads its configuration, before its beans are served).
 */
public class EventHandlingClient {

    public static EventHandlingClient getClient(String serverName) throws Exception {
        if (Server.getName().equalsIgnoreCase(serverName)) {
            return new EventHandlingClient(new EventHandlingServiceEJB());
        }
        return new EventHandlingClient((EventHandlingService) ServiceLocator.find(serverName, "EventHandlingService"));
    }

    private EventHandlingClient(EventHandlingService s) {
        service = s;
    }

    public void register(Handler handler) throws Exception {
        service.register(handler);
    }

    public void unregister(Handler handler) throws Exception {
        service.unregister(handler);
    }

    public void fire(RoutedEventBase evt) throws Exception {
        service.fire(evt);
    }

    private EventHandlingService service;
}
