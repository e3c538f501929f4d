/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the tables of an object of the stand-in server
 * (BOM, redline BOM of the change set by IItem.setRevision, where used, attachments, pending changes,
 * affected items) and query results. A row that names an item keeps the item, so its number follows a rename.
 */
package com.jalvono.api;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * rows picks the owner's list by table id and record type. A change's redline BOM is copied from
 * the BOM on first use and saved, while where-used and pending-change rows come from scanning
 * every record and refuse edits. createRow copies an attached file into a vault folder named by
 * the owner id or records a URL. It rejects a repeated affected item and, unless the session
 * disabled that warning, one with pending changes, and gives a BOM row quantity 1 by default.
 * Row.getValue reads number columns from the referenced record and returns an empty string for a
 * missing value; row edits are stored as strings.
 */
class Table implements ITable {
    Table(Obj owner, Integer id) {
        this.owner = owner;
        this.session = owner.session;
        this.id = id;
    }

    Table(Session session, List results) {
        this.session = session;
        this.results = results;
    }

    private static final List NUMBER_COLUMNS = Arrays.asList(new Integer[] { ItemConstants.ATT_BOM_ITEM_NUMBER,
        ItemConstants.ATT_WHERE_USED_ITEM_NUMBER, ItemConstants.ATT_PENDING_CHANGES_NUMBER, ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER });

    private List rows() throws APIException {
        if (null != results)
            return results;
        Store.Rec r = owner.r();
        if (ItemConstants.TABLE_ATTACHMENTS.equals(id))
            return r.files;
        if (ChangeConstants.TABLE_AFFECTEDITEMS.equals(id) && (Store.CHANGE == r.type))
            return r.affected;
        if (Store.ITEM != r.type)
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "No such table: " + id);
        if (ItemConstants.TABLE_BOM.equals(id))
            return r.bom;
        if (ItemConstants.TABLE_REDLINEBOM.equals(id)) {
            if (null == owner.change)
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Redlines need the revision of a change: " + r.number);
            List redline = (List)r.redlines.get(owner.change);
            if (null == redline) {
                redline = new ArrayList();
                for (Iterator i = r.bom.iterator(); i.hasNext();)
                    redline.add(new HashMap((Map)i.next()));
                r.redlines.put(owner.change, redline);
                Store.save();
            }
            return redline;
        }
        List l = new ArrayList();
        for (Iterator i = Store.get().objects.values().iterator(); i.hasNext();) {
            Store.Rec o = (Store.Rec)i.next();
            if ((ItemConstants.TABLE_WHEREUSED.equals(id) && (null != row(o.bom, r.id)))
                || (ItemConstants.TABLE_PENDINGCHANGES.equals(id) && !o.released && !o.deleted && (null != row(o.affected, r.id))))
                l.add(ref(o.id));
        }
        if (ItemConstants.TABLE_WHEREUSED.equals(id) || ItemConstants.TABLE_PENDINGCHANGES.equals(id))
            return l;
        throw new APIException(ExceptionConstants.API_NOT_FOUND, "No such table: " + id);
    }

    private boolean readOnly() {
        return (null != results) || ItemConstants.TABLE_WHEREUSED.equals(id) || ItemConstants.TABLE_PENDINGCHANGES.equals(id);
    }

    static Map ref(long id) {
        Map m = new HashMap();
        m.put(Store.REF, new Long(id));
        return m;
    }

    static Map row(List rows, long ref) {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Map row = (Map)i.next();
            if (new Long(ref).equals(row.get(Store.REF)))
                return row;
        }
        return null;
    }

    static void unref(List rows, long ref) {
        for (Map row = row(rows, ref); null != row; row = row(rows, ref))
            rows.remove(row);
    }

    private Store.Rec item(Object ref) throws APIException {
        Store.Rec r = (ref instanceof IItem) ? Store.get().rec(((IItem)ref).getObjectId()) : Store.get().find(Store.ITEM, String.valueOf(ref));
        if (null == r)
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "No such item: " + ref);
        return r;
    }

    public int size() throws APIException {
        return rows().size();
    }

    public IRow createRow(Object p) throws APIException {
        List rows = rows();
        Map m = (p instanceof Map) ? new HashMap((Map)p) : new HashMap();
        Map row = new HashMap();
        if (readOnly()) {
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Table cannot be changed: " + id);
        } else if (ItemConstants.TABLE_ATTACHMENTS.equals(id)) {
            if (p instanceof File) {
                File vault = new File(Store.dir(), "vault" + File.separator + owner.id);
                vault.mkdirs();
                try {
                    Files.copy(((File)p).toPath(), new File(vault, ((File)p).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Cannot attach " + p + ": " + e);
                }
                row.put(ItemConstants.ATT_ATTACHMENTS_FILE_NAME, ((File)p).getName());
            } else if (p instanceof URL) {
                row.put(ItemConstants.ATT_ATTACHMENTS_FILE_NAME, p.toString());
            } else {
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Attach a file or a URL: " + p);
            }
        } else if (ChangeConstants.TABLE_AFFECTEDITEMS.equals(id)) {
            Store.Rec item = item((p instanceof Map) ? m.get(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER) : p);
            if (null != row(rows, item.id))
                throw new APIException(ExceptionConstants.API_DUPLICATE, "Already an affected item: " + item.number);
            if (session.warns(ExceptionConstants.APDM_PENDINGCHANGE_ITEM_WARNING) && !new Table(new Obj(session, item.id), ItemConstants.TABLE_PENDINGCHANGES).rows().isEmpty())
                throw new APIException(ExceptionConstants.APDM_PENDINGCHANGE_ITEM_WARNING, "Item has pending changes: " + item.number);
            row.put(Store.REF, new Long(item.id));
            row.put(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_DESCRIPTION, item.values.get(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION));
            row.put(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_REV, Obj.rev(item));
            row.put(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_LIFECYCLE_PHASE, item.values.get(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE));
            m.remove(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER);
            row.putAll(m);
        } else {
            Store.Rec kid = item(m.get(ItemConstants.ATT_BOM_ITEM_NUMBER));
            if (kid.id == owner.id)
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "An item cannot be in its own BOM: " + kid.number);
            Object qty = m.get(ItemConstants.ATT_BOM_QTY);
            row.put(Store.REF, new Long(kid.id));
            row.put(ItemConstants.ATT_BOM_QTY, (null == qty) ? "1" : qty.toString());
        }
        rows.add(row);
        Store.save();
        return new Row(row);
    }

    public boolean removeRow(IRow row) throws APIException {
        if (readOnly())
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Table cannot be changed: " + id);
        for (Iterator i = rows().iterator(); i.hasNext();) {
            if (i.next() == ((Row)row).map) {
                i.remove();
                Store.save();
                return true;
            }
        }
        return false;
    }

    public ITwoWayIterator getTableIterator() throws APIException {
        final List l = new ArrayList();
        for (Iterator i = rows().iterator(); i.hasNext();)
            l.add(new Row((Map)i.next()));
        return new ITwoWayIterator() {
            Iterator i = l.iterator();
            public boolean hasNext() { return i.hasNext(); }
            public Object next() { return i.next(); }
        };
    }

    public Iterator getReferentIterator() throws APIException {
        List l = new ArrayList();
        for (Iterator i = rows().iterator(); i.hasNext();) {
            Object ref = ((Map)i.next()).get(Store.REF);
            if (null != Store.get().rec(ref))
                l.add(new Obj(session, ((Long)ref).longValue()));
        }
        return l.iterator();
    }

    class Row implements IRow {
        Row(Map map) {
            this.map = map;
        }

        public Object getValue(Object key) throws APIException {
            Object k = (key instanceof IAttribute) ? ((IAttribute)key).getId() : key;
            Object v = map.get(k);
            if (NUMBER_COLUMNS.contains(k) && map.containsKey(Store.REF)) {
                Store.Rec r = Store.get().rec(map.get(Store.REF));
                v = (null == r) ? null : r.number;
            }
            return (null == v) ? "" : v;
        }

        public void setValues(Map values) throws APIException {
            if (readOnly() || values.containsKey(Store.REF))
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Row cannot be changed");
            for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                if (NUMBER_COLUMNS.contains(e.getKey()))
                    throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Row cannot be renumbered");
                map.put(e.getKey(), (null == e.getValue()) ? null : e.getValue().toString());
            }
            Store.save();
        }

        Map map;
    }

    private Obj owner;
    private Session session;
    private Integer id;
    private List results = null;
}
