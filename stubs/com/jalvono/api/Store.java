/*
 * Stand-in for the Agile PLM server behind the SDK (renamed com.jalvono.api). There is one stand-in server:
 * its objects (items and changes with their tables), auto-number counters and attached files are kept in
 * the folder named by the system property "agile.standin.dir" (default /tmp/zws/agile), so that the
 * connector programs the exec route runs see what the node stored, and the other way round. Each change
 * is written at once; a change another process made is read in before the next look-up.
 * The schema (classes, attributes, pages, auto-number sources, workflows, lists) is fixed here.
 */
package com.jalvono.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * get reloads the serialized Store whenever the file's stamp differs from the last one seen; the
 * stamp is the modification time in nanoseconds times 31 plus the length, and a failed read leaves
 * an empty Store. save writes that state to a temporary file, renames it to server.ser and records
 * the new stamp, so a process does not reload its own write. Classes match by id, case-insensitive
 * name or identity; attributes of a type match by instance, id or name after any text up to the
 * first dot. AutoNumber gives the source's first letter and the next free five-digit count, e.g. a
 * counter at 7 gives P00008 if that is free.
 */
class Store implements Serializable {
    private static final long serialVersionUID = 1L;
    static final int ITEM = 2;
    static final int CHANGE = 3;
    static final int QUERY = -5;
    static final Integer REF = new Integer(0); // row key of the object a row refers to
    static final String RELEASED = "Released";

    // ---- kept state
    Map objects = new LinkedHashMap(); // Long id -> Rec
    Map counters = new HashMap();      // auto-number source -> Integer
    long nextId = 1;

    static class Rec implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        int type;
        Integer classId;
        String number;
        boolean deleted;
        boolean released;       // a change: its affected items are released
        String workflow;
        String status;
        Map values = new HashMap();    // attribute id -> value
        List bom = new ArrayList();    // rows: Map column id -> value, REF -> Long
        List files = new ArrayList();
        List affected = new ArrayList();
        Map redlines = new HashMap();  // change number -> redlined BOM rows
        List revs = new ArrayList();   // String[] {rev, change number}
    }

    Rec find(int type, String number) {
        for (Iterator i = objects.values().iterator(); i.hasNext();) {
            Rec r = (Rec)i.next();
            if ((r.type == type) && r.number.equals(number))
                return r;
        }
        return null;
    }

    Rec rec(Object id) {
        return (Rec)objects.get(id);
    }

    // ---- the kept state, read in again when another process changed it
    private static Store state = null;
    private static long stamp = -1;

    static File dir() {
        return new File(System.getProperty("agile.standin.dir", "/tmp/zws/agile"));
    }

    private static File file() {
        return new File(dir(), "server.ser");
    }

    private static long stamp(File f) {
        try {
            if (!f.exists())
                return 0;
            return Files.getLastModifiedTime(f.toPath()).to(TimeUnit.NANOSECONDS) * 31 + f.length();
        } catch (Exception e) {
            return 0;
        }
    }

    static synchronized Store get() {
        long s = stamp(file());
        if ((null != state) && (s == stamp))
            return state;
        state = new Store();
        if (0 != s) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                state = (Store)in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stamp = s;
        return state;
    }

    static synchronized void save() throws APIException {
        try {
            dir().mkdirs();
            File tmp = new File(dir(), "server.ser." + System.nanoTime());
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(get());
            }
            tmp.renameTo(file());
            stamp = stamp(file());
        } catch (Exception e) {
            throw new APIException(ExceptionConstants.API_SESSION, "Cannot store: " + e);
        }
    }

    // ---- schema
    static class Cls implements IAgileClass {
        Cls(int id, String name, int parent, int type, String source) {
            this.id = new Integer(id);
            this.name = name;
            this.parent = new Integer(parent);
            this.type = type;
            this.source = source;
        }

        public String getName() { return name; }

        public Object getId() { return id; }

        public IAttribute getAttribute(Object key) { return attr(type, key); }

        public ITableDesc getTableDescriptor(Object page) {
            final List atts = new ArrayList();
            for (int i = 0; i < ATTS.length; i++) {
                if ((ATTS[i].type == type) && page.equals(new Integer(ATTS[i].page)))
                    atts.add(ATTS[i]);
            }
            if (atts.isEmpty())
                return null;
            return () -> (IAttribute[])atts.toArray(new IAttribute[atts.size()]);
        }

        public IAutoNumber[] getAutoNumberSources() {
            if (null == source)
                return new IAutoNumber[0];
            return new IAutoNumber[] { new AutoNumber(source, type) };
        }

        boolean isA(Cls c) {
            for (Cls x = this; null != x; x = cls(x.parent)) {
                if (x == c)
                    return true;
            }
            return false;
        }

        Integer id;
        String name;
        Integer parent;
        int type;
        String source;
    }

    static class AutoNumber implements IAutoNumber {
        AutoNumber(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() { return name; }

        public String getNextNumber() throws APIException {
            synchronized (Store.class) {
                Store s = get();
                String number;
                int n = (s.counters.containsKey(name)) ? ((Integer)s.counters.get(name)).intValue() : 0;
                do {
                    number = name.charAt(0) + String.format("%05d", new Object[] { new Integer(++n) });
                } while (null != s.find(type, number));
                s.counters.put(name, new Integer(n));
                save();
                return number;
            }
        }

        String name;
        int type;
    }

    static class Attr implements IAttribute {
        Attr(int id, int type, int page, String name, int maxLength, boolean visible, boolean required) {
            this.id = new Integer(id);
            this.type = type;
            this.page = page;
            this.name = name;
            this.maxLength = maxLength;
            this.visible = visible;
            this.required = required;
        }

        public Object getId() { return id; }

        public String getName() { return name; }

        public int getMaxLength() { return maxLength; }

        public IProperty getProperty(Object key) {
            if (PropertyConstants.PROP_VISIBLE.equals(key))
                return () -> visible ? "Yes" : "No";
            if (PropertyConstants.PROP_REQUIRED.equals(key))
                return () -> required ? "Yes" : "No";
            return null;
        }

        Integer id;
        int type;
        int page;
        String name;
        int maxLength;
        boolean visible;
        boolean required;
    }

    static final Cls[] CLASSES = {
        new Cls(10000, "Items", 0, ITEM, null),
        new Cls(10100, "Parts", 10000, ITEM, null),
        new Cls(10101, "Part", 10100, ITEM, "Part Number"),
        new Cls(10102, "Assembly", 10100, ITEM, "Part Number"),
        new Cls(10103, "CAD Part", 10100, ITEM, "Part Number"),
        new Cls(10200, "Documents", 10000, ITEM, null),
        new Cls(10201, "Document", 10200, ITEM, "Document Number"),
        new Cls(10202, "CAD Document", 10200, ITEM, "Document Number"),
        new Cls(20000, "Changes", 0, CHANGE, null),
        new Cls(20100, "Change Orders", 20000, CHANGE, null),
        new Cls(20101, "ECO", 20100, CHANGE, "ECO Number"),
    };

    static final Attr[] ATTS = {
        new Attr(1001, ITEM, 1, "Number", 40, true, true),
        new Attr(1002, ITEM, 1, "Description", 240, true, false),
        new Attr(1003, ITEM, 1, "Rev", 10, true, false),
        new Attr(1004, ITEM, 1, "Life Cycle Phase", 40, true, false),
        new Attr(1005, ITEM, 1, "Rev Release Date", 40, true, false),
        new Attr(1101, ITEM, 2, "Material", 80, true, false),
        new Attr(1102, ITEM, 2, "Weight", 40, true, false),
        new Attr(1201, ITEM, 3, "CAD Name", 80, true, false),
        new Attr(1202, ITEM, 3, "Text01", 80, false, false),
        new Attr(2001, CHANGE, 1, "Number", 40, true, true),
        new Attr(2002, CHANGE, 1, "Description", 1000, true, false),
        new Attr(2003, CHANGE, 1, "Status", 40, true, false),
        new Attr(2004, CHANGE, 1, "Workflow", 80, true, false),
        new Attr(2005, CHANGE, 1, "Change Analyst", 80, true, false),
        new Attr(2101, CHANGE, 2, "Reason For Change", 1000, true, false),
    };

    static final String[][] WORKFLOWS = {
        { "Default Change Orders", "Pending", "Submitted", "CCB", RELEASED, "Implemented" },
        { "Fast Track", "Pending", RELEASED },
    };

    static final String[] PHASES = { "Preliminary", "Pre-Release", "Production", "Obsolete" };
    static final int FIRST_PHASE_ID = 35424;

    static Cls cls(Object key) {
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i].id.equals(key) || CLASSES[i].name.equalsIgnoreCase(String.valueOf(key)) || (CLASSES[i] == key))
                return CLASSES[i];
        }
        return null;
    }

    static Attr attr(int type, Object key) {
        if (key instanceof Attr)
            return (Attr)key;
        String name = String.valueOf(key).trim();
        name = name.substring(name.indexOf('.') + 1);
        for (int i = 0; i < ATTS.length; i++) {
            if ((ATTS[i].type == type) && (ATTS[i].id.toString().equals(name) || ATTS[i].name.equalsIgnoreCase(name)))
                return ATTS[i];
        }
        return null;
    }

    static String[] workflow(String name) {
        for (int i = 0; i < WORKFLOWS.length; i++) {
            if (WORKFLOWS[i][0].equals(name))
                return WORKFLOWS[i];
        }
        return null;
    }
}
