/*
 * Works as a recursive-descent parser over one cursor, pos, shared by every method: expression()
 * reads '|', term() reads the AND joins, and factor() reads a bracketed expression or one
 * comparison. Each level answers its alternatives in disjunctive form, a list of lists of
 * comparisons. The constructor then turns each inner list into a Grouping whose comparisons are
 * joined by ANDOperators.
 */
package zws.search.criteria;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import zws.exception.InvalidSyntax;

/**
 * Parses a criteria string into groups of comparisons, any one of which
 * selects: comparisons are field, operator (= != < > <= >= ~) and a value,
 * quoted or not; '+' or '&' joins comparisons that must all hold, '|' parts
 * of which one must hold, and '(' ')' or '[' ']' group them. AND binds tighter
 * than OR.
 */
public class CriteriaParser {

    public CriteriaParser(String spec) throws InvalidSyntax {
        // A null spec parses like an empty one and leaves the groups empty.
        this.spec = (null == spec) ? "" : spec;
        skipSpaces();
        if (pos < this.spec.length()) {
            groups = expression();
            // Text left over after a complete expression, such as a stray ')', is an error rather
            // than being ignored.
            if (pos < this.spec.length()) {
                throw error("unexpected '" + this.spec.charAt(pos) + "'");
            }
        }
        for (int idx = 0; idx < groups.size(); idx++) {
            groups.set(idx, group((List) groups.get(idx)));
        }
    }

    /**
     * the groups (instances of Grouping) of the criteria; a result is
     * selected by any one of them.
     */
    public Collection getGroups() {
        return groups;
    }

    // each part answers a list of alternatives, each a list of comparisons
    private List expression() throws InvalidSyntax {
        List alternatives = term();
        while (next('|')) {
            alternatives.addAll(term());
        }
        return alternatives;
    }

    private List term() throws InvalidSyntax {
        List alternatives = factor();
        // AND distributes over OR: (a | b) + c gives [[a, c], [b, c]], so the count of
        // alternatives is the product of both sides' counts.
        while (next('+') || next('&')) {
            List right = factor();
            List product = new Vector();
            for (Iterator i = alternatives.iterator(); i.hasNext(); ) {
                List left = (List) i.next();
                for (Iterator j = right.iterator(); j.hasNext(); ) {
                    // Each pair copies the left list, because that list is combined with every
                    // right alternative.
                    List both = new Vector(left);
                    both.addAll((List) j.next());
                    product.add(both);
                }
            }
            alternatives = product;
        }
        return alternatives;
    }

    private List factor() throws InvalidSyntax {
        // The opening bracket fixes the closer, so '(' must close with ')' and '[' with ']'; 0
        // marks a bare comparison.
        char close = next('(') ? ')' : (next('[') ? ']' : 0);
        if (0 != close) {
            List alternatives = expression();
            if (!next(close)) {
                throw error("'" + close + "' expected");
            }
            return alternatives;
        }
        List alternatives = new Vector();
        List one = new Vector();
        one.add(comparison());
        alternatives.add(one);
        return alternatives;
    }

    private Comparison comparison() throws InvalidSyntax {
        int start = pos;
        // Field names are letters, digits and _ - . : characters; spaces before the name were
        // already skipped after the previous token.
        while (pos < spec.length() && (Character.isLetterOrDigit(spec.charAt(pos)) || 0 <= "_-.:".indexOf(spec.charAt(pos)))) {
            pos++;
        }
        if (start == pos) {
            throw error("field name expected");
        }
        Comparison c = new Comparison();
        c.setFieldName(spec.substring(start, pos));
        skipSpaces();
        start = pos;
        // The operator is the longest run of =!<>~ characters, checked against OPERATORS
        // afterwards, so "a<=b" reads "<=" while "a==b" fails instead of being split.
        while (pos < spec.length() && 0 <= "=!<>~".indexOf(spec.charAt(pos))) {
            pos++;
        }
        String op = spec.substring(start, pos);
        if (!OPERATORS.contains(op)) {
            throw error("operator expected after " + c.getFieldName());
        }
        c.setOperator(op);
        skipSpaces();
        if (pos < spec.length() && ('\'' == spec.charAt(pos) || '"' == spec.charAt(pos))) {
            // A quoted value runs to the next quote of the same kind, so name="a'b" gives a'b;
            // there is no escape for that quote itself.
            int end = spec.indexOf(spec.charAt(pos), pos + 1);
            if (end < 0) {
                throw error("unterminated value");
            }
            c.setValue(spec.substring(pos + 1, end));
            pos = end + 1;
        } else {
            start = pos;
            // An unquoted value stops at whitespace, a bracket or a joining character, so
            // "type=dwg+x=1" reads dwg and then a second comparison.
            while (pos < spec.length() && !Character.isWhitespace(spec.charAt(pos)) && 0 > "()[]+&|".indexOf(spec.charAt(pos))) {
                pos++;
            }
            if (start == pos) {
                throw error("value expected after " + c.getFieldName() + op);
            }
            c.setValue(spec.substring(start, pos));
        }
        skipSpaces();
        return c;
    }

    private Grouping group(List comparisons) {
        Grouping g = new Grouping();
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            g.add((Comparison) i.next());
            if (i.hasNext()) {
                g.add(new ANDOperator());
            }
        }
        return g;
    }

    private boolean next(char c) {
        if (pos < spec.length() && c == spec.charAt(pos)) {
            pos++;
            skipSpaces();
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < spec.length() && Character.isWhitespace(spec.charAt(pos))) {
            pos++;
        }
    }

    private InvalidSyntax error(String problem) {
        return new InvalidSyntax("criteria " + spec + ": " + problem + " at position " + pos);
    }

    private static final List OPERATORS = java.util.Arrays.asList(new String[] {"=", "!=", "<", ">", "<=", ">=", "~"});

    private String spec;
    private int pos = 0;
    private List groups = new Vector();
}
