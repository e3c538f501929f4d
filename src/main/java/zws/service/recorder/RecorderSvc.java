/*
 * Stores execution recordings in two tables, recording and activity, through a MySQL helper built
 * afresh for each call from the recorder database property. Start calls insert a row and answer
 * its generated id; parent_id links a child to its parent, with 0 on the Java side meaning no
 * parent and NULL in the table. End, status and delete calls update by id and refuse an id that
 * matches no row, while activity and child calls first check the id through getRecording. Reads
 * build ExecutionRecord and ExecutionActivity objects into TreeSets, so their order is those
 * classes' natural ordering.
 */
package zws.service.recorder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import zws.application.Properties;
import zws.application.server.recorder.Names;
import zws.database.MySQL;
import zws.exception.NameNotFound;
import zws.recorder.ExecutionActivity;
import zws.recorder.ExecutionRecord;

/**
 * Records the runs of points in the workflow (start, status, activity, end)
 * in the database named by the zws-recorder-database property (a JDBC URL).
 */
public class RecorderSvc {

    public static long stampStartTime(String namespace, String name, String dotedDate) throws Exception {
        return stampStartTime(namespace, name, null, dotedDate, null);
    }

    public static long stampStartTime(String namespace, String name, String status, String dotedDate) throws Exception {
        return stampStartTime(namespace, name, status, dotedDate, null);
    }

    /**
     * Records a run that started at dotedDate (year.month.day.hour.minute.second).
     */
    public static long stampStartTime(String namespace, String name, String status, String dotedDate, String description) throws Exception {
        // A new SimpleDateFormat each call avoids sharing one, which is not thread-safe; parsing
        // is lenient by default, so month 13 rolls into the next year, while text that does not
        // match throws ParseException. Stamped recordings are always top-level.
        Date start = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").parse(dotedDate);
        return insert(0, namespace, name, status, description, start);
    }

    public static long recordStartTime(String namespace, String name) throws Exception {
        // Top-level starts pass parent id 0, which insert stores as a NULL parent_id.
        return recordChildStartTime(0, namespace, name, null, null);
    }

    public static long recordStartTime(String namespace, String name, String status) throws Exception {
        return recordChildStartTime(0, namespace, name, status, null);
    }

    public static long recordStartTime(String namespace, String name, String status, String description) throws Exception {
        return recordChildStartTime(0, namespace, name, status, description);
    }

    public static long recordChildStartTime(long parentId, String namespace, String name) throws Exception {
        return recordChildStartTime(parentId, namespace, name, null, null);
    }

    public static long recordChildStartTime(long parentId, String namespace, String name, String status) throws Exception {
        return recordChildStartTime(parentId, namespace, name, status, null);
    }

    public static long recordChildStartTime(long parentId, String namespace, String name, String status, String description) throws Exception {
        // The start time is the local clock at the moment of the call.
        return insert(parentId, namespace, name, status, description, new Date());
    }

    public static void recordEndTime(long id) throws Exception {
        // update appends the id as the last parameter, filling the WHERE id=? placeholder after
        // the SET values; an unknown id throws NameNotFound.
        update(id, "UPDATE recording SET end_time=? WHERE id=?", new Object[] { now() });
    }

    public static void recordEndTime(long id, String status) throws Exception {
        update(id, "UPDATE recording SET end_time=?, status=? WHERE id=?", new Object[] { now(), status });
    }

    public static void recordStatus(long id, String status) throws Exception {
        update(id, "UPDATE recording SET status=? WHERE id=?", new Object[] { status });
    }

    public static void recordActivity(long id, String domain, String node, String msgType, String msg) throws Exception {
        // Called only for its NameNotFound on an unknown id, so no activity row is written for a
        // missing recording; the answer is discarded.
        getRecording(id);
        db().update("INSERT INTO activity (recording_id, time, domain, node, msg_type, msg) VALUES (?,?,?,?,?,?)",
                new Object[] { Long.valueOf(id), now(), domain, node, msgType, msg });
    }

    public static void deleteRecord(long id) throws Exception {
        // With no SET values the id is the only parameter; deleting an unknown id throws
        // NameNotFound like the other updates.
        update(id, "DELETE FROM recording WHERE id=?", new Object[0]);
    }

    public static void purgeRecords(Date cutOffTime) throws Exception {
        // Deletes by start_time alone, and a purge that removes nothing is not an error, unlike
        // update(), which refuses zero affected rows.
        db().update("DELETE FROM recording WHERE start_time < ?", new Object[] { new Timestamp(cutOffTime.getTime()) });
    }

    public static ExecutionRecord getRecording(long id) throws Exception {
        SortedSet s = select("id=?", new Object[] { Long.valueOf(id) });
        // An empty result becomes NameNotFound, which other methods here use to check an id before
        // acting.
        if (s.isEmpty()) throw new NameNotFound("recording " + id);
        return (ExecutionRecord) s.first();
    }

    public static ExecutionRecord getLastRecording(String namespace) throws Exception {
        SortedSet s = select("namespace=?", new Object[] { namespace });
        // Answers the greatest record in the set's order, or null for a namespace with no
        // recordings, unlike getRecording, which throws.
        return s.isEmpty() ? null : (ExecutionRecord) s.last();
    }

    public static ExecutionRecord getLastRecording(String namespace, String name) throws Exception {
        SortedSet s = getRecordings(namespace, name);
        return s.isEmpty() ? null : (ExecutionRecord) s.last();
    }

    public static SortedSet getChildRecordings(long id) throws Exception {
        // Checks the parent exists first, so an unknown id throws instead of answering an empty
        // set.
        getRecording(id);
        return select("parent_id=?", new Object[] { Long.valueOf(id) });
    }

    /**
     * Answers the parent recording, null for a recording without one.
     */
    public static ExecutionRecord getParentRecording(long id) throws Exception {
        long parentId = getRecording(id).getParentId();
        // select reads a NULL parent_id as 0, so 0 answers null; a recording whose parent_id is 7
        // answers getRecording(7), which throws if that row is gone.
        return (0 == parentId) ? null : getRecording(parentId);
    }

    public static String getStatus(long id) throws Exception {
        return getRecording(id).getStatus();
    }

    public static SortedSet getRecordings(String namespace, String name) throws Exception {
        return select("namespace=? AND name=?", new Object[] { namespace, name });
    }

    public static SortedSet getActivity(long id) throws Exception {
        getRecording(id);
        SortedSet s = new TreeSet();
        Iterator i = db().query("SELECT id, time, domain, node, msg_type, msg FROM activity WHERE recording_id=?",
                                new Object[] { Long.valueOf(id) }).iterator();
        while (i.hasNext()) {
            String[] row = (String[]) i.next();
            // Row fields arrive as strings: column 0 is the activity id, column 1 the time in the
            // JDBC timestamp escape format that Timestamp.valueOf parses.
            s.add(new ExecutionActivity(Long.parseLong(row[0]), time(row[1]), row[2], row[3], row[4], row[5]));
        }
        return s;
    }

    public static SortedSet getNames(String namespace) throws Exception {
        return strings("SELECT DISTINCT name FROM recording WHERE namespace=?", new Object[] { namespace });
    }

    public static SortedSet getNamespaces() throws Exception {
        return strings("SELECT DISTINCT namespace FROM recording", new Object[0]);
    }

    //==================================================================================================================
    // JDBC
    //==================================================================================================================

    private static MySQL db() {
        // The property is read again on every call, and a new helper is built each time.
        return new MySQL(Properties.get(Names.RECORDER_DATABASE));
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    private static Timestamp time(String s) {
        // A NULL column, such as end_time before recordEndTime sets it, stays null instead of
        // making valueOf throw.
        return (null == s) ? null : Timestamp.valueOf(s);
    }

    /** runs sql on the recording id (its last parameter); an unknown id is refused. */
    private static void update(long id, String sql, Object[] args) throws Exception {
        // Example: recordEndTime(5, "ok") gives args {now, "ok"} and all {now, "ok", 5}, filling
        // end_time, status and then id in placeholder order.
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = Long.valueOf(id);
        // The affected-row count is the only existence check, so an unknown id throws NameNotFound
        // after a statement that changed nothing.
        if (0 == db().update(sql, all)) throw new NameNotFound("recording " + id);
    }

    private static long insert(long parentId, String namespace, String name, String status, String description, Date start) throws Exception {
        // A raw connection is used instead of db().update because the generated key is needed; the
        // finally block closes it on every path, including a failed insert.
        Connection con = db().connect();
        try {
            PreparedStatement st = con.prepareStatement("INSERT INTO recording (parent_id, namespace, name, status, description, start_time)"
                                                        + " VALUES (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            // 0 means no parent and is stored as SQL NULL, matching how select reads a NULL
            // parent_id back as 0.
            st.setObject(1, (0 == parentId) ? null : Long.valueOf(parentId));
            st.setString(2, namespace);
            st.setString(3, name);
            st.setString(4, status);
            st.setString(5, description);
            st.setTimestamp(6, new Timestamp(start.getTime()));
            st.executeUpdate();
            // The single generated key is the new row's id, which becomes the id every later call
            // on this recording takes.
            ResultSet keys = st.getGeneratedKeys();
            keys.next();
            return keys.getLong(1);
        } finally {
            con.close();
        }
    }

    private static SortedSet select(String where, Object[] args) throws Exception {
        SortedSet s = new TreeSet();
        Iterator i = db().query("SELECT id, parent_id, namespace, name, status, description, start_time, end_time FROM recording WHERE "
                                + where, args).iterator();
        while (i.hasNext()) {
            String[] row = (String[]) i.next();
            // Column order is fixed by the SELECT above: id, parent_id (NULL becomes 0),
            // namespace, name, status, description, then start and end times.
            s.add(new ExecutionRecord(Long.parseLong(row[0]), (null == row[1]) ? 0 : Long.parseLong(row[1]), row[2], row[3], row[4],
                                      row[5], time(row[6]), time(row[7])));
        }
        return s;
    }

    private static SortedSet strings(String sql, Object[] args) throws Exception {
        SortedSet s = new TreeSet();
        Iterator i = db().query(sql, args).iterator();
        while (i.hasNext()) s.add(((String[]) i.next())[0]);
        return s;
    }
}
