/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a search over the objects of a class and its
 * subclasses on the stand-in server. Criteria: conditions "[attribute] op $n" joined by "and", where the
 * attribute is a name ("Number", "Cover Page.Number") or an id, op is ==, != or like (wildcards * and %),
 * and $n the n-th parameter; empty criteria find all.
 */
package com.jalvono.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Query implements IQuery {
    Query(Session session, Store.Cls cls) {
        this.session = session;
        this.cls = cls;
    }

    public String getName() {
        return cls.name;
    }

    public Object getObjectId() {
        return null;
    }

    public void setCaseSensitive(boolean b) {
        caseSensitive = b;
    }

    public void setCriteria(String criteria) throws APIException {
        setCriteria(criteria, new Object[0]);
    }

    /**
     * Only conditions "[attribute] ==, != or like $n" joined by "and" are understood here, and
     * anything else throws; Agile's query language also accepts other operators, literal values
     * and "or".
     */
    public void setCriteria(String criteria, Object[] params) throws APIException {
        conditions.clear();
        if ((null == criteria) || "".equals(criteria.trim()))
            return;
        String[] parts = criteria.trim().split("(?i)\\s+and\\s+");
        for (int i = 0; i < parts.length; i++) {
            Matcher m = CONDITION.matcher(parts[i].trim());
            Store.Attr a = m.matches() ? Store.attr(cls.type, m.group(1)) : null;
            int n = (null == a) ? params.length : Integer.parseInt(m.group(3));
            if (n >= params.length)
                throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Invalid criteria: " + parts[i]);
            conditions.add(new Object[] { a, m.group(2).toLowerCase(), String.valueOf(params[n]) });
        }
    }

    public ITable execute() throws APIException {
        List rows = new ArrayList();
        for (Iterator i = Store.get().objects.values().iterator(); i.hasNext();) {
            Store.Rec r = (Store.Rec)i.next();
            if (!r.deleted && Store.cls(r.classId).isA(cls) && matches(new Obj(session, r.id)))
                rows.add(Table.ref(r.id));
        }
        return new Table(session, rows);
    }

    private boolean matches(Obj o) throws APIException {
        for (Iterator i = conditions.iterator(); i.hasNext();) {
            Object[] c = (Object[])i.next();
            String v = o.getValue(c[0]).toString();
            String p = (String)c[2];
            boolean match;
            if ("like".equals(c[1])) {
                String regex = ("\\Q" + p + "\\E").replaceAll("[*%]", "\\\\E.*\\\\Q").replace("?", "\\E.\\Q");
                match = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(v).matches();
            } else {
                match = caseSensitive ? v.equals(p) : v.equalsIgnoreCase(p);
                if ("!=".equals(c[1]))
                    match = !match;
            }
            if (!match)
                return false;
        }
        return true;
    }

    private static final Pattern CONDITION = Pattern.compile("\\[([^\\]]+)\\]\\s*(==|!=|like)\\s*\\$(\\d+)", Pattern.CASE_INSENSITIVE);

    private Session session;
    private Store.Cls cls;
    private boolean caseSensitive = true;
    private List conditions = new ArrayList();
}
