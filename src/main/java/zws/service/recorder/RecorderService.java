/*
 * Declares the remote calls of the recorder. The start calls answer a long id, which the end,
 * status, activity, delete and single-record query calls take back. The child forms also take the
 * id of a parent recording, and the stamp forms take the start as a dotted date string instead of
 * using the current time. The name and namespace queries reach recordings without an id.
 */
package zws.service.recorder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.SortedSet;
import zws.recorder.ExecutionRecord;

/**
 * Business interface of the RecorderService bean.
 */
public interface RecorderService extends java.rmi.Remote {

    /**
     * The three stampStartTime forms add status and then description, like the recordStartTime
     * forms; dotedDate is a dotted year.month.day.hour.minute.second string.
     */
    public long stampStartTime(String namespace, String name, String dotedDate) throws RemoteException;

    public long stampStartTime(String namespace, String name, String status, String dotedDate) throws RemoteException;

    public long stampStartTime(String namespace, String name, String status, String dotedDate, String description) throws RemoteException;

    public long recordStartTime(String namespace, String name) throws RemoteException;

    public long recordStartTime(String namespace, String name, String status) throws RemoteException;

    public long recordStartTime(String namespace, String name, String status, String description) throws RemoteException;

    /**
     * The child forms put the parent's id first; the long that a start call answers is what goes
     * there.
     */
    public long recordChildStartTime(long parentId, String namespace, String name, String status, String description) throws RemoteException;

    public long recordChildStartTime(long parentId, String namespace, String name, String status) throws RemoteException;

    public long recordChildStartTime(long parentId, String namespace, String name) throws RemoteException;

    public void recordEndTime(long id) throws RemoteException;

    public void recordEndTime(long id, String status) throws RemoteException;

    public void recordStatus(long id, String status) throws RemoteException;

    public void recordActivity(long id, String domain, String node, String msgType, String msg) throws RemoteException;

    public void deleteRecord(long id) throws RemoteException;

    /**
     * purgeRecords takes a cut-off Date, not a recording id.
     */
    public void purgeRecords(Date cutOffTime) throws RemoteException;

    public ExecutionRecord getRecording(long id) throws RemoteException;

    public ExecutionRecord getLastRecording(String namespace) throws RemoteException;

    public ExecutionRecord getLastRecording(String namespace, String name) throws RemoteException;

    /**
     * Queries that can answer several results use SortedSet, so results come back ordered by the
     * set, not in the order they were written.
     */
    public SortedSet getChildRecordings(long id) throws RemoteException;

    public ExecutionRecord getParentRecording(long id) throws RemoteException;

    public String getStatus(long id) throws RemoteException;

    public SortedSet getRecordings(String namespace, String name) throws RemoteException;

    public SortedSet getActivity(long id) throws RemoteException;

    public SortedSet getNames(String namespace) throws RemoteException;

    public SortedSet getNamespaces() throws RemoteException;

    public String getServerName() throws RemoteException;

}
