package zws.service.event;

import java.util.Collection;
import java.util.List;

import zws.event.EventProcessor;
import zws.handler.Handler;
import zws.util.RoutedEventBase;

/**
 * This class provides an API to access the EventProcessor.
 *
 */
public class EventHandlingSvc {
    
    /**
     * Fire one or more RoutedEventBase(s) to the EventProcessor.  
     * 
     * @param   list    A Collection of RoutedEventBase(s) to fire.
     * @throws  Exception if an error occurs.
     */
    public static void fire(Collection list) throws Exception{
        // Every public operation that reaches the processor goes through getProcessor, so the
        // first such call of any kind creates and starts it.
        getProcessor().fire(list);
    }
    
    /**
     * Fire a single RoutedEventBase to the EventProcessor.  
     * 
     * @param   evt - The RoutedEventBase to fire.
     * @throws  Exception if an error occurs.
     */
    public static void fire(RoutedEventBase evt) throws Exception{
        getProcessor().fire(evt);
    }
    
    /**
     * Add the Handler to the list of subscribers for events.
     * 
     * @param   handler     The Handler to register.
     * @throws  Exception if an error occurs.
     */
    public static void register(Handler handler) throws Exception{
        getProcessor().register(handler);
    }
    
    /**
     * Remove the Handler from the list of subscribers for events.
     * 
     * @param   handler     - The Handler to unregister.
     * @throws  Exception if an error occurs.
     */
    public static void unregister(Handler handler) throws Exception{
        getProcessor().unregister(handler);
    }
    
    /**
     * Get the running state of the EventProcessor thread.
     * 
     * @return  The running state of the EventProcessor thread.
     * @throws  Exception if an error occurs.
     */
    public static String getRunningState() throws Exception{
        return getProcessor().getRunningState();
    }
    
    /**
     * Get the handling state of the EventProcessor thread.
     * 
     * @return  The handling state of the EventProcessor thread.
     * @throws  Exception if an error occurs.
     */    
    public static String getEventHandlingState() throws Exception{
        return getProcessor().getEventHandlingState();
    }
    
    /**
     * Set the EventProcessor thread to ignore(not handle) events.
     * 
     * @throws  Exception if an error occurs.
     */
    public static void ignoreEvents() throws Exception{
        getProcessor().ignoreEvents();
    }
    
    /**
     * Set the EventProcessor thread to handle events.
     * 
     * @throws  Exception if an error occurs.
     */
    public static void handleEvents() throws Exception{
        getProcessor().handleEvents();
    }
    
    /**
     * Starts the EventProcessor thread.
     * 
     * @throws  Exception if an error occurs.
     */
    public static void start() throws Exception{
        getProcessor().start();
    }
    
    /**
     * Stops the EventProcessor thread.
     * 
     * @throws  Exception if an error occurs.
     */
    public static void stop() throws Exception{
        getProcessor().stop();
    }
    
    /**
     * Pauses execution of the EventProcessor thread.  The thread may be 
     * subsequently resumed by calling resume().  
     * 
     * @throws  Exception if an error occurs.
     */
    public static void pause() throws Exception{
        // Delegates to the processor's suspend; resume() is the matching call.
        getProcessor().suspend();
    }

    /**
     * Resumes execution of the EventProcessor thread.
     * 
     * @throws  Exception if an error occurs.
     */    
    public static void resume() throws Exception{
        getProcessor().resume();
    }
    
    /** 
     * Get an instance of the EventProcessor, creating and starting it on first use.
     */
    private static synchronized EventProcessor getProcessor(){
        // Synchronized on the class, so concurrent first calls create only one processor.
        if (null == processor){
            processor = new EventProcessor();
            // A failed start is only printed; the instance stays assigned, and later calls here do
            // not retry the start.
            try{processor.start();}catch(Exception e){e.printStackTrace();}
        }
        return processor;
    }
    
    /**
     * Get the history of events handled by the EventProcessor.
     * @return the history of events handled.
     */
    public static Collection getHistoryLog(){
        return handledEventLog;
    }
    
    /**
     * Get the logging history duration.
     * @return the log history duration.
     */
    public static int getHistoryLogDuration(){
        return logHistoryDuration;
    }
    
    /**
     * Set the logging history duration.
     * @param hours duration of logging in hours.
     */
    public static void setHistoryLogDuration(int hours){
        // No range check; any int, including zero or negative, is stored as given.
        logHistoryDuration = hours;
    }
    
    /**
     * Created lazily by getProcessor and never reset here, so after stop() later calls reuse the
     * same instance.
     */
    private static EventProcessor processor = null;
    private static List handledEventLog = null;
    /**
     * Hours; stays 24 until setHistoryLogDuration is called.
     */
    private static int logHistoryDuration = 24;
}
