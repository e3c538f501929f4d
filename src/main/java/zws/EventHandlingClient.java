package zws;

import zws.handler.Handler;
import zws.service.event.EventHandlingService;
import zws.util.RoutedEventBase;

/**
 * Client of the event handling service of the node of a server name.
 */
public class EventHandlingClient {

    public static EventHandlingClient getClient(String serverName) throws Exception {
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
