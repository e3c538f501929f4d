/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a user's session with the stand-in server (Store),
 * also its class administration.
 */
package com.jalvono.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves one user's object lookups and creation over the file-backed Store, and answers class
 * queries as its own admin. createObject takes the number from a value map, an auto-number source
 * or the argument itself. It rejects a duplicate while holding the Store class lock, saves, then
 * applies the remaining map values. After close, getObject and createObject throw a session
 * exception.
 */
class Session implements IAgileSession, IAdmin {
    Session(String user) {
        this.user = user;
    }

    public IAdmin getAdminInstance() {
        return this;
    }

    public IAgileClass getAgileClass(Object key) {
        return Store.cls(key);
    }

    public IAgileClass[] getAgileClasses(int type) {
        List c = new ArrayList();
        for (int i = 0; i < Store.CLASSES.length; i++) {
            if ((Store.CLASSES[i].type == type) && (null != Store.CLASSES[i].source))
                c.add(Store.CLASSES[i]);
        }
        return (IAgileClass[])c.toArray(new IAgileClass[c.size()]);
    }

    public IAgileObject getObject(Object type, Object number) throws APIException {
        check();
        Store.Rec r = Store.get().find(((Integer)type).intValue(), String.valueOf(number));
        return (null == r) ? null : new Obj(this, r.id);
    }

    public IAgileObject createObject(Object type, Object params) throws APIException {
        check();
        if (new Integer(Store.QUERY).equals(type))
            return new Query(this, (Store.Cls)classOf(params));
        Store.Cls c = classOf(type);
        if (null == c.source)
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Not a subclass: " + c.name);
        Map values = (params instanceof Map) ? new java.util.HashMap((Map)params) : null;
        Object number = params;
        if (params instanceof IAutoNumber)
            number = ((IAutoNumber)params).getNextNumber();
        if (null != values)
            number = values.get(c.getAttribute("Number").getId());
        if ((null == number) || "".equals(number.toString().trim()))
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Number is required");
        synchronized (Store.class) {
            Store s = Store.get();
            if (null != s.find(c.type, number.toString()))
                throw new APIException(ExceptionConstants.API_DUPLICATE, "Object already exists: " + number);
            Store.Rec r = new Store.Rec();
            r.id = s.nextId++;
            r.type = c.type;
            r.classId = c.id;
            r.number = number.toString();
            if (Store.ITEM == c.type)
                r.values.put(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE, Store.PHASES[0]);
            s.objects.put(new Long(r.id), r);
            Store.save();
            Obj o = new Obj(this, r.id);
            if (null != values) {
                values.remove(c.getAttribute("Number").getId());
                o.setValues(values);
            }
            return o;
        }
    }

    private Store.Cls classOf(Object key) throws APIException {
        Store.Cls c = Store.cls(key);
        if (null == c)
            throw new APIException(ExceptionConstants.API_NOT_FOUND, "No such class: " + key);
        return c;
    }

    public void disableWarning(Integer warning) {
        disabled.add(warning);
    }

    boolean warns(Integer warning) {
        return !disabled.contains(warning);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    private void check() throws APIException {
        if (!open)
            throw new APIException(ExceptionConstants.API_SESSION, "Session closed: " + user);
    }

    private String user;
    private boolean open = true;
    private Set disabled = new HashSet();
}
