package zws.service.event;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import zws.event.EventProcessor;
import zws.handler.Handler;
import zws.util.RoutedEventBase;

public class EventHandlingSvcTest {

    /** keeps the names of the "checkin" events it is handed */
    static class Checkins implements Handler {
        /**
         * Vector's methods are synchronized, so the test thread can read names while the
         * processor's thread adds to them.
         */
        Vector names = new Vector();
        public boolean handles(RoutedEventBase evt) { return "checkin".equals(evt.getType()); }
        public void handle(RoutedEventBase evt) { names.add(evt.getName()); }
    }

    static RoutedEventBase event(String type, String name) {
        RoutedEventBase evt = new RoutedEventBase();
        evt.setType(type);
        evt.setName(name);
        return evt;
    }

    /** waits a while for the handler to be handed its events */
    static String handled(Checkins h, int count) throws Exception {
        // Polls up to 50 times 20 ms, one second in all, then waits 100 ms more so that an event
        // which should not arrive has time to show up.
        for (int idx = 0; idx < 50 && h.names.size() < count; idx++) Thread.sleep(20);
        Thread.sleep(100);
        return h.names.toString();
    }

    @Test
    public void registeredHandlersGetTheEventsTheyHandleWhileTheProcessorRuns() throws Exception {
        Checkins h = new Checkins();
        EventHandlingSvc.register(h);
        EventHandlingSvc.start(); // already started on first use
        assertEquals(EventProcessor.RUNNING, EventHandlingSvc.getRunningState());
        EventHandlingSvc.fire(event("checkin", "a"));
        // Not a checkin, so it is never recorded.
        EventHandlingSvc.fire(event("rename", "b"));
        assertEquals("[a]", handled(h, 1));

        EventHandlingSvc.pause();
        assertEquals(EventProcessor.SUSPENDED, EventHandlingSvc.getRunningState());
        EventHandlingSvc.fire(event("checkin", "c"));
        // While suspended, the event is held rather than dropped: it arrives once the processor
        // resumes.
        assertEquals("[a]", handled(h, 2));
        EventHandlingSvc.resume();
        assertEquals("[a, c]", handled(h, 2));

        EventHandlingSvc.ignoreEvents();
        assertEquals(EventProcessor.IGNORING, EventHandlingSvc.getEventHandlingState());
        EventHandlingSvc.fire(event("checkin", "d"));
        // An event fired while ignoring is dropped for good and never appears later.
        assertEquals("[a, c]", handled(h, 3));
        EventHandlingSvc.handleEvents();

        EventHandlingSvc.stop();
        assertEquals(EventProcessor.STOPPED, EventHandlingSvc.getRunningState());
        EventHandlingSvc.fire(event("checkin", "e"));
        // While stopped, the event is kept and handed on after the next start.
        assertEquals("[a, c]", handled(h, 3));
        EventHandlingSvc.start();
        assertEquals("[a, c, e]", handled(h, 3));

        EventHandlingSvc.unregister(h);
        EventHandlingSvc.fire(event("checkin", "f"));
        assertEquals("[a, c, e]", handled(h, 4));
    }

    @Test
    public void anItemThatIsNotAnEventIsSkippedAndLaterEventsStillArrive() throws Exception {
        Checkins h = new Checkins();
        EventHandlingSvc.register(h);
        EventHandlingSvc.start();
        // The item that is not an event is skipped, and the event after it in the same list still
        // arrives.
        EventHandlingSvc.fire(Arrays.asList(new Object[] {"not an event", event("checkin", "g")}));
        EventHandlingSvc.fire(event("checkin", "h"));
        assertEquals("[g, h]", handled(h, 2));
        EventHandlingSvc.unregister(h);
    }
}
