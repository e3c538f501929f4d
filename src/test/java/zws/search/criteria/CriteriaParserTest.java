/*
 * Checks the Criteria parser's normal form: brackets and parentheses group comparisons, '+' and
 * '&' both join them as AND, '|' separates alternative groups, and quotes are stripped. An AND
 * over a parenthesised OR is distributed into one group per alternative, e.g. a='1' + (b=2 | c!='x
 * y') becomes two groups, each beginning with a=1. Malformed strings such as unbalanced brackets,
 * missing operators or values, and stray leading operators are refused with InvalidSyntax.
 */
package zws.search.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import zws.exception.InvalidSyntax;

public class CriteriaParserTest {

    @Test
    public void criteriaIsReadIntoGroupsOfComparisonsThatMustAllHold() throws Exception {
        assertEquals("[name=* & type=dwg & folder=78 & folder=79 ]",
            new Criteria("( name='*' + type='dwg' + folder='78' + folder='79')").toString());
        assertEquals("[a=1 & b=2 ] | [c>=3 ]", new Criteria("a=1 & b = \"2\" | [c>=3]").toString());
        assertEquals("[a=1 & b=2 ] | [a=1 & c!=x y ]", new Criteria("a='1' + (b=2 | c!='x y')").toString());
        assertEquals(0, new Criteria("  ").getParser().getGroups().size());
    }

    @Test
    public void criteriaThatDoesNotParseIsRefused() {
        String[] bad = {"( name='*'", "name", "name=", "name=='a'", "name='a", "+ name=a", "name=a )", "(name=a) b=c"};
        for (int idx = 0; idx < bad.length; idx++) {
            try {
                new Criteria(bad[idx]);
                fail(bad[idx]);
            } catch (InvalidSyntax expected) {
            }
        }
    }
}
