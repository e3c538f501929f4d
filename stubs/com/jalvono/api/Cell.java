/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the value of one attribute of an object of the
 * stand-in server; the life cycle phase takes its value from a list.
 */
package com.jalvono.api;

import java.util.ArrayList;
import java.util.List;

class Cell implements ICell {
    Cell(Obj owner, Store.Attr attr) {
        this.owner = owner;
        this.attr = attr;
    }

    public void setValue(Object value) throws APIException {
        if (value instanceof Values)
            value = ((Values)value).selected();
        owner.setValue(attr, value);
    }

    /**
     * Only the life cycle phase has a list in this stub, and every other attribute throws; Agile
     * gives the available values of any list attribute.
     */
    public IAgileList getAvailableValues() throws APIException {
        if (!ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE.equals(attr.id))
            throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Not a list: " + attr.name);
        Values list = new Values(null, attr.name);
        for (int i = 0; i < Store.PHASES.length; i++)
            list.children.add(new Values(new Integer(Store.FIRST_PHASE_ID + i), Store.PHASES[i]));
        return list;
    }

    static class Values implements IAgileList {
        Values(Integer id, String value) {
            this.id = id;
            this.value = value;
        }

        public Object[] getChildren() {
            return children.toArray();
        }

        public void setSelection(Object[] selection) throws APIException {
            selected.clear();
            for (int i = 0; i < selection.length; i++) {
                Values v = null;
                for (int j = 0; j < children.size(); j++) {
                    Values c = (Values)children.get(j);
                    if ((c == selection[i]) || c.id.equals(selection[i]) || c.value.equalsIgnoreCase(String.valueOf(selection[i])))
                        v = c;
                }
                if (null == v)
                    throw new APIException(ExceptionConstants.API_INVALID_PARAM, "Not a value of " + value + ": " + selection[i]);
                selected.add(v);
            }
        }

        String selected() {
            return selected.isEmpty() ? null : ((Values)selected.get(0)).value;
        }

        Integer id;
        String value;
        List children = new ArrayList();
        List selected = new ArrayList();
    }

    private Obj owner;
    private Store.Attr attr;
}
