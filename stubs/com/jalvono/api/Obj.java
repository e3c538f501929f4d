/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): an item or a change of the stand-in server (Store).
 * A change is routed through the statuses of its workflow; reaching "Released" gives its affected items their
 * new revision and life cycle phase and makes the redlined BOM theirs.
 */
package com.jalvono.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Obj implements IItem, IChange {
    Obj(Session session, long id) {
        this.session = session;
        this.id = id;
    }

    Store.Rec r() throws APIException {
        Store.Rec r = Store.get().rec(new Long(id));
        if (null == r)
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "Object no longer exists: " + id);
        return r;
    }

    public String getName() throws APIException {
        return r().number;
    }

    public Object getObjectId() {
        return new Long(id);
    }

    public IAgileClass getAgileClass() throws APIException {
        return Store.cls(r().classId);
    }

    Store.Attr attr(Object key) throws APIException {
        Store.Attr a = Store.attr(r().type, key);
        if (null == a)
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "No such attribute: " + key);
        return a;
    }

    public Object getValue(Object key) throws APIException {
        Store.Rec r = r();
        int a = ((Integer)attr(key).getId()).intValue();
        Object v = r.values.get(new Integer(a));
        if ((1001 == a) || (2001 == a))
            v = r.number;
        if (1003 == a)
            v = getRevision();
        if (2003 == a)
            v = r.status;
        if (2004 == a)
            v = r.workflow;
        return (null == v) ? "" : v;
    }

    public void setValue(Object key, Object value) throws APIException {
        Store.Rec r = r();
        Store.Attr a = attr(key);
        String v = (null == value) ? null : value.toString();
        if ((null != v) && (v.length() > a.maxLength))
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, a.name + " is longer than " + a.maxLength);
        if ("Number".equals(a.name)) {
            if ((null == v) || "".equals(v.trim()))
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Number is required");
            if ((null != Store.get().find(r.type, v)) && !v.equals(r.number))
                throw new APIException(ExceptionConstants.API_DUPLICATE, "Object already exists: " + v);
            r.number = v;
        } else if ("Rev".equals(a.name) || "Status".equals(a.name) || "Workflow".equals(a.name)) {
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, a.name + " is set by changes only");
        } else if (a.id.equals(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE) && !java.util.Arrays.asList(Store.PHASES).contains(v)) {
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "No such life cycle phase: " + v);
        } else {
            r.values.put(a.id, v);
        }
        Store.save();
    }

    public void setValues(Map values) throws APIException {
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            setValue(e.getKey(), e.getValue());
        }
    }

    public ICell getCell(Object key) throws APIException {
        return new Cell(this, attr(key));
    }

    public ITable getTable(Object tableId) throws APIException {
        r();
        return new Table(this, (Integer)tableId);
    }

    public void delete() throws APIException {
        Store.Rec r = r();
        if (!r.deleted) {
            r.deleted = true;
        } else {
            Store.get().objects.remove(new Long(id));
            for (Iterator i = Store.get().objects.values().iterator(); i.hasNext();) {
                Store.Rec o = (Store.Rec)i.next();
                Table.unref(o.bom, id);
                Table.unref(o.affected, id);
                for (Iterator j = o.redlines.values().iterator(); j.hasNext();)
                    Table.unref((List)j.next(), id);
            }
        }
        Store.save();
    }

    public boolean isDeleted() {
        Store.Rec r = Store.get().rec(new Long(id));
        return (null == r) || r.deleted;
    }

    // ---- items

    static String rev(Store.Rec r) {
        return r.revs.isEmpty() ? "Introductory" : ((String[])r.revs.get(r.revs.size() - 1))[0];
    }

    public String getRevision() throws APIException {
        if (null == change)
            return rev(r());
        Map row = Table.row(Store.get().find(Store.CHANGE, change).affected, id);
        String newRev = (null == row) ? null : (String)row.get(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
        return "(" + (((null == newRev) || "".equals(newRev.trim())) ? "?" : newRev) + ")";
    }

    public Map getRevisions() throws APIException {
        Map m = new LinkedHashMap();
        m.put("Introductory", "");
        for (Iterator i = r().revs.iterator(); i.hasNext();) {
            String[] rev = (String[])i.next();
            m.put(rev[0], rev[1]);
        }
        return m;
    }

    public void setRevision(Object c) throws APIException {
        if (null == c) {
            change = null;
            return;
        }
        String number = (c instanceof IChange) ? ((IChange)c).getName() : c.toString();
        Store.Rec eco = Store.get().find(Store.CHANGE, number);
        if ((null == eco) || (null == Table.row(eco.affected, id)))
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "No revision of " + getName() + " on change " + number);
        change = number;
    }

    String change = null; // the change whose revision of the item is shown

    // ---- changes

    public Object getStatus() throws APIException {
        return r().status;
    }

    public Object getDefaultNextStatus() throws APIException {
        Store.Rec r = r();
        String[] wf = Store.workflow(r.workflow);
        if (null == wf)
            return null;
        int idx = java.util.Arrays.asList(wf).indexOf(r.status);
        return (idx + 1 < wf.length) ? wf[idx + 1] : null;
    }

    /**
     * Takes only the status; Agile's changeStatus also takes arguments for notification, a
     * comment, approvers and observers.
     */
    public void changeStatus(Object status) throws APIException {
        Store.Rec r = r();
        String[] wf = Store.workflow(r.workflow);
        int idx = (null == wf || null == status) ? -1 : java.util.Arrays.asList(wf).indexOf(status.toString());
        if (idx < 1)
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Not a status of the workflow of " + r.number + ": " + status);
        r.status = wf[idx];
        if (!r.released && (idx >= java.util.Arrays.asList(wf).indexOf(Store.RELEASED)))
            release(r);
        Store.save();
    }

    private void release(Store.Rec eco) {
        for (Iterator i = eco.affected.iterator(); i.hasNext();) {
            Map row = (Map)i.next();
            Store.Rec item = Store.get().rec(row.get(Store.REF));
            String newRev = (String)row.get(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
            String phase = (String)row.get(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE);
            if ((null != newRev) && !"".equals(newRev.trim()))
                item.revs.add(new String[] { newRev, eco.number });
            if ((null != phase) && !"".equals(phase.trim()))
                item.values.put(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE, phase);
            // The release date is stored as the text of the current time, where Agile holds a date
            // value.
            item.values.put(ItemConstants.ATT_TITLE_BLOCK_REV_RELEASE_DATE, new Date().toString());
            List redline = (List)item.redlines.remove(eco.number);
            if (null != redline)
                item.bom = redline;
        }
        eco.released = true;
    }

    public IWorkflow getWorkflow() throws APIException {
        final String name = r().workflow;
        return (null == name) ? null : () -> name;
    }

    public IWorkflow[] getWorkflows() throws APIException {
        if (Store.CHANGE != r().type)
            return new IWorkflow[0];
        IWorkflow[] w = new IWorkflow[Store.WORKFLOWS.length];
        for (int i = 0; i < w.length; i++) {
            final String name = Store.WORKFLOWS[i][0];
            w[i] = () -> name;
        }
        return w;
    }

    public void setWorkflow(IWorkflow workflow) throws APIException {
        Store.Rec r = r();
        String[] wf = Store.workflow(workflow.getName());
        if ((null == wf) || (Store.CHANGE != r.type) || r.released)
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Cannot set workflow " + workflow.getName() + " on " + r.number);
        r.workflow = wf[0];
        r.status = wf[1];
        Store.save();
    }

    Session session;
    long id;
}
