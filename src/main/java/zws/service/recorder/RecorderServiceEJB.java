package zws.service.recorder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.SortedSet;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.recorder.ExecutionRecord;

/**
 * This class provides a session bean implementation of the
 * RecorderService interface.
 * @see RecorderService
 */
public class RecorderServiceEJB implements SessionBean, RecorderService{
    
    /**
     * Runs once per bean instance before any business call. A configuration load failure is only
     * printed, so the bean is still created and the server name is still read.
     */
    public void ejbCreate(){
        try{
            Configurator.load();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Captured once at creation; getServerName returns this stored value, not a fresh lookup.
        serverName = Server.getName();
    }
    
    /**
     * No resources are held, so removal, passivation and activation need no work.
     */
    public void ejbRemove(){
    }
    
    public void ejbPassivate(){
    }
    
    public void ejbActivate(){
    }
    
    /**
     * The context is not kept; no method here uses it.
     */
    public void setSessionContext(SessionContext ctx){
    }
    
    /**
     * Only this overload catches Throwable. Errors thrown by RecorderSvc come back as
     * RemoteException here but propagate unwrapped from every other method.
     */
    public long stampStartTime(String namespace, String name, String dotedDate) throws RemoteException{
        try{
            return RecorderSvc.stampStartTime(namespace, name, dotedDate);
        }catch(Throwable e){
            // Only the message crosses over; the cause's type and stack trace are dropped. A null
            // message gives a RemoteException with no detail.
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Like every method below, this delegates to RecorderSvc and turns any Exception into a
     * RemoteException carrying only its message.
     */
    public long stampStartTime(String namespace, String name, String status, String dotedDate) throws RemoteException{
        try{
            return RecorderSvc.stampStartTime(namespace, name, status, dotedDate);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    public long stampStartTime(String namespace, String name, String status, String dotedDate, String description) throws RemoteException{
        try{
            return RecorderSvc.stampStartTime(namespace, name, status, dotedDate, description);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @return The unique id for the point in the workflow.
     */
    public long recordStartTime(String namespace, String name) throws RemoteException{
        // The returned id is the handle later passed to recordEndTime, recordStatus,
        // recordActivity and the lookup methods.
        try{
            return RecorderSvc.recordStartTime(namespace, name);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @param status The initial status for the start of execution.
     * @return The unique id for the point in the workflow.
     */
    public long recordStartTime(String namespace, String name, String status) throws RemoteException{
        try{
            return RecorderSvc.recordStartTime(namespace, name, status);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @param status The initial status for the start of execution.
     * @param description The description of the recording.
     * @return The unique id for the point in the workflow.
     */
    public long recordStartTime(String namespace, String name, String status, String description) throws RemoteException{
        try{
            return RecorderSvc.recordStartTime(namespace, name, status, description);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow,
     * which is a child of the recording with the id parentId.
     * @param parentId The parent of this recording.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @param status The initial status for the start of execution.
     * @param description The description of the recording.
     * @return The unique id for the point in the workflow.
     * @throws RemoteException if an error occurs.
     */
    public long recordChildStartTime(long parentId, String namespace, String name, String status, String description) throws RemoteException{
        try{
            // parentId is passed through unchecked; any rule about its existence is left to
            // RecorderSvc.
            return RecorderSvc.recordChildStartTime(parentId, namespace, name, status, description);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow,
     * which is a child of the recording with the id parentId.
     * @param parentId The parent of this recording.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @param status The initial status for the start of execution.
     * @return The unique id for the point in the workflow.
     * @throws RemoteException if an error occurs.
     */
    public long recordChildStartTime(long parentId, String namespace, String name, String status) throws RemoteException{
        try{
            return RecorderSvc.recordChildStartTime(parentId, namespace, name, status);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the start time for a specific point in the workflow,
     * which is a child of the recording with the id parentId.
     * @param parentId The parent of this recording.
     * @param namespace The proposed namespace for the start time.
     * @param name The proposed name for the start time.
     * @return The unique id for the point in the workflow.
     * @throws RemoteException if an error occurs.
     */
    public long recordChildStartTime(long parentId, String namespace, String name) throws RemoteException{
        try{
            return RecorderSvc.recordChildStartTime(parentId, namespace, name);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Record the end time for a specific point in the workflow.
     * @param id The id of the recording returned by
     * recordStartTime().
     */
    public void recordEndTime(long id) throws RemoteException{
        try{
            // The id is passed through without validation here.
            RecorderSvc.recordEndTime(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Record the end time for a specific point in the workflow.
     * @param id The id of the recording returned by
     * recordStartTime().
     * @param status The status at the end of execution.
     */
    public void recordEndTime(long id, String status) throws RemoteException{
        try{
            RecorderSvc.recordEndTime(id, status);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Record the status of a particular recording.
     * @param id The id of the recording returned by
     * recordStartTime().
     * @param status The status of the recording.
     */
    public void recordStatus(long id, String status) throws RemoteException{
        try{
            RecorderSvc.recordStatus(id, status);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Record activity for a specific recording.
     * @param id The id of the recording returned by
     * recordStartTime().
     * @param domain The domain recording the activity.
     * @param node The node recording the activity.
     * @param msgType The type of the message.
     * @param msg The message to store.
     */
    public void recordActivity(long id, String domain, String node, String msgType, String msg) throws RemoteException{
        try{
            // domain and node come from the caller; this bean's serverName is not added.
            RecorderSvc.recordActivity(id, domain, node, msgType, msg);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Delete the record for the specified event.
     * @param id The id of the recording returned by
     * recordStartTime().
     */
    public void deleteRecord(long id) throws RemoteException{
        try{
            RecorderSvc.deleteRecord(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Purge records older than a given Date.
     * @param cutOffTime The cut off time for purging records, anything older than
     * the cutoff time will be purged.
     */
    public void purgeRecords(Date cutOffTime) throws RemoteException{
        try{
            RecorderSvc.purgeRecords(cutOffTime);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get an ExecutionRecord for a particular id.
     * @param id The id of the recording returned by
     * recordStartTime().
     * @throws RemoteException if unable to get the ExecutionRecord.
     */
    public ExecutionRecord getRecording(long id) throws RemoteException{
        try{
            return RecorderSvc.getRecording(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the last ExecutionRecord for the specified namespace.
     * @param namespace The namespace of the recordings.
     * @throws RemoteException if unable to get the ExecutionRecord.
     */
    public ExecutionRecord getLastRecording(String namespace) throws RemoteException{
        try{
            return RecorderSvc.getLastRecording(namespace);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the last ExecutionRecord for the specified namespace and name.
     * @param namespace The namespace of the recordings.
     * @param name The name of the ExecutionRecord.
     * @throws RemoteException if unable to get the ExecutionRecord.
     */
    public ExecutionRecord getLastRecording(String namespace, String name) throws RemoteException{
        try{
            return RecorderSvc.getLastRecording(namespace, name);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get a sorted set of child recordings.
     * @param id The id of the parent recording.
     * @throws RemoteException if unable to get the set of child recording.
     */
    public SortedSet getChildRecordings(long id) throws RemoteException{
        try{
            // The set is returned as RecorderSvc builds it, so its ordering comes from there.
            return RecorderSvc.getChildRecordings(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the parent recording.
     * @param id The id of the recording.
     * @throws RemoteException if unable to get the parent recording.
     */
    public ExecutionRecord getParentRecording(long id) throws RemoteException{
        try{
            return RecorderSvc.getParentRecording(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get the latest status for a given recording.
     * @param id The id of the recording returned by
     * recordStartTime().
     * @throws RemoteException if unable to get the status.
     */
    public String getStatus(long id) throws RemoteException{
        try{
            return RecorderSvc.getStatus(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get a sorted set of local recordings for a namespace and name.
     * @param namespace The namespace of the recordings.
     * @param name the name of the recordings.
     * @throws RemoteException if unable to get the recordings.
     */
    public SortedSet getRecordings(String namespace, String name) throws RemoteException{
        try{
            return RecorderSvc.getRecordings(namespace, name);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get a sorted set of ExecutionActivity's for the recording of the
     * specified id.
     * @param id The id of the recording.
     * @throws RemoteException if unable to get the ExecutionActivity's.
     */
    public SortedSet getActivity(long id) throws RemoteException{
        try{
            return RecorderSvc.getActivity(id);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get a sorted set of unique names recorded in the namespace.
     * @param namespace The namespace to lookup the names.
     * @throws RemoteException if unable to get the unique names.
     */
    public SortedSet getNames(String namespace) throws RemoteException{
        try{
            return RecorderSvc.getNames(namespace);
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    /**
     * Get a sorted set of unique namespaces recorded.
     * @throws RemoteException if unable to get the unique namespaces.
     */
    public SortedSet getNamespaces() throws RemoteException{
        try{
            return RecorderSvc.getNamespaces();
        }catch(Exception e){
            throw new RemoteException(e.getMessage());
        }
    }
    
    public String getServerName(){
        // Null until ejbCreate has run on this instance.
        return serverName;
    }
    
    /**
     * Held per instance, so each bean instance keeps its own copy of the name.
     */
    private String serverName = null;
}
