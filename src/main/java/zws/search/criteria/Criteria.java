package zws.search.criteria;

import java.util.Iterator;

import zws.exception.InvalidSyntax;

/**
 * The criteria of a search agent, parsed from its string form
 * (ex: "( name='*' + type='dwg' + folder='78' + folder='79')").
 * Its own string form joins the parsed groups, as the SQL agents read it
 * (ex: "[name=* & type=dwg ] | [name=a* ]").
 */
public class Criteria {

    public Criteria(String spec) throws InvalidSyntax {
        parser = new CriteriaParser(spec);
    }

    public CriteriaParser getParser() {
        return parser;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        Iterator i = parser.getGroups().iterator();
        while (i.hasNext()) {
            s.append(i.next());
            if (i.hasNext()) {
                s.append(" ").append(new OROperator());
            }
        }
        return s.toString();
    }

    private CriteriaParser parser;
}
