/*
 * Queues fired events and, on one daemon thread made by start(), hands them in firing order to
 * every registered Handler that accepts them. The queue, handler list, thread and both state
 * strings share the object's monitor. run() waits on it while the queue is empty or the state is
 * not running, and each change that can unblock it calls notifyAll. Handlers run outside the lock,
 * on a snapshot of the list.
 */
package zws.event;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

import zws.handler.Handler;
import zws.util.RoutedEventBase;

/**
 * Hands fired events, on its own thread and in the order fired, to each
 * registered Handler that handles them.
 */
public class EventProcessor implements Runnable {

    /**
     * The running state takes one of the first three values; the handling state takes one of the
     * last two.
     */
    public static String RUNNING = "running";
    public static String SUSPENDED = "suspended";
    public static String STOPPED = "stopped";
    public static String HANDLING = "handling";
    public static String IGNORING = "ignoring";

    public synchronized void fire(Collection list) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            events.add(i.next());
        }
        notifyAll();
    }

    public synchronized void fire(RoutedEventBase evt) {
        events.add(evt);
        notifyAll();
    }

    /**
     * subscribes the handler, in place of an equal one (the same subscriber
     * registered again, ex: for an updated policy).
     */
    public synchronized void register(Handler handler) {
        // Removing first relies on the handler's equals, so an equal handler registered again
        // replaces the old one instead of being called twice.
        handlers.remove(handler);
        handlers.add(handler);
    }

    public synchronized void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized String getRunningState() {
        return runningState;
    }

    public synchronized String getEventHandlingState() {
        return handlingState;
    }

    public synchronized void ignoreEvents() {
        handlingState = IGNORING;
    }

    public synchronized void handleEvents() {
        handlingState = HANDLING;
        notifyAll();
    }

    /**
     * starts the processing thread, unless it is already running.
     */
    public synchronized void start() {
        if (null != thread) {
            return;
        }
        runningState = RUNNING;
        thread = new Thread(this, "zws-event-processor");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        runningState = STOPPED;
        // Clearing thread makes run() return once it wakes; a later start() makes a fresh thread.
        thread = null;
        notifyAll();
    }

    public synchronized void suspend() {
        if (RUNNING.equals(runningState)) {
            runningState = SUSPENDED;
        }
    }

    public synchronized void resume() {
        if (SUSPENDED.equals(runningState)) {
            runningState = RUNNING;
            notifyAll();
        }
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            RoutedEventBase evt;
            Object[] subscribers;
            synchronized (this) {
                while ((me == thread) && (events.isEmpty() || !RUNNING.equals(runningState))) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Reached after stop(); events still queued stay for a later thread.
                if (me != thread) {
                    return;
                }
                Object item = events.removeFirst();
                // While ignoring, events are still taken off the queue and dropped, not held back.
                if (IGNORING.equals(handlingState)) {
                    continue;
                }
                if (!(item instanceof RoutedEventBase)) {
                    log.warn("skipped, not an event: " + item);
                    continue;
                }
                evt = (RoutedEventBase) item;
                // A snapshot, so handlers can register or unregister while events are handled
                // without disturbing this loop.
                subscribers = handlers.toArray();
            }
            for (int idx = 0; idx < subscribers.length; idx++) {
                Handler h = (Handler) subscribers[idx];
                try {
                    if (h.handles(evt)) {
                        h.handle(evt);
                    }
                } catch (Exception e) {
                    // A failing handler stops neither the others nor the thread.
                    e.printStackTrace();
                }
            }
        }
    }

    private LinkedList events = new LinkedList();
    private Vector handlers = new Vector();
    private Thread thread = null;
    private String runningState = STOPPED;
    private String handlingState = HANDLING;
    private static Logger log = Logger.getLogger(EventProcessor.class);
}
