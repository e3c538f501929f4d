package zws.recorder;

import java.io.Serializable;
import java.util.Date;

/**
 * One recording of the RecorderService: a run of a point in the
 * workflow, with its start and end times and its status.
 * Records sort by start time, then by id.
 */
public class ExecutionRecord implements Serializable, Comparable {

    public ExecutionRecord(long id, long parentId, String namespace, String name, String status,
                           String description, Date startTime, Date endTime) {
        this.id = id;
        this.parentId = parentId;
        this.namespace = namespace;
        this.name = name;
        this.status = status;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() { return id; }
    /** The id of the parent recording, 0 for none. */
    public long getParentId() { return parentId; }
    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public String getDescription() { return description; }
    public Date getStartTime() { return startTime; }
    /** The end time, null while running. */
    public Date getEndTime() { return endTime; }

    public int compareTo(Object o) {
        ExecutionRecord r = (ExecutionRecord) o;
        int c = startTime.compareTo(r.startTime);
        if (0 != c) return c;
        return (id < r.id) ? -1 : ((id == r.id) ? 0 : 1);
    }

    public boolean equals(Object o) {
        return (o instanceof ExecutionRecord) && ((ExecutionRecord) o).id == id;
    }

    public int hashCode() { return (int) id; }

    private long id;
    private long parentId;
    private String namespace;
    private String name;
    private String status;
    private String description;
    private Date startTime;
    private Date endTime;
}
