package zws.search.criteria;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A group of comparisons joined by operators, as a criteria parser builds it:
 * the comparisons of a group must all hold (ex: [name=* & type=dwg ]).
 */
public class Grouping {

    public void add(Comparison c) {
        elements.add(c);
    }

    public void add(ANDOperator op) {
        elements.add(op);
    }

    public List getComparisons() {
        List c = new Vector();
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Comparison) {
                c.add(o);
            }
        }
        return c;
    }

    public String toString() {
        StringBuffer s = new StringBuffer("[");
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            s.append(i.next());
        }
        return s.append("]").toString();
    }

    private List elements = new Vector();
}
