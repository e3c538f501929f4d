/*
 * Holds one recorded message with its time, domain, node and type; only the getters expose it, and
 * the id has no getter because it is used only to break ties in ordering.
 */
package zws.recorder;

import java.io.Serializable;
import java.util.Date;

/**
 * A message recorded for an ExecutionRecord by
 * RecorderService.recordActivity(); activities sort by time, then by id.
 */
public class ExecutionActivity implements Serializable, Comparable {

    public ExecutionActivity(long id, Date time, String domain, String node, String msgType, String msg) {
        this.id = id;
        this.time = time;
        this.domain = domain;
        this.node = node;
        this.msgType = msgType;
        this.msg = msg;
    }

    public Date getTime() { return time; }
    public String getDomain() { return domain; }
    public String getNode() { return node; }
    public String getMessageType() { return msgType; }
    public String getMessage() { return msg; }

    public int compareTo(Object o) {
        ExecutionActivity a = (ExecutionActivity) o;
        int c = time.compareTo(a.time);
        if (0 != c) return c;
        // Comparing the longs directly avoids the int overflow that casting id - a.id could give,
        // and keeps activities with the same time in a stable order.
        return (id < a.id) ? -1 : ((id == a.id) ? 0 : 1);
    }

    private long id;
    private Date time;
    private String domain;
    private String node;
    private String msgType;
    private String msg;
}
