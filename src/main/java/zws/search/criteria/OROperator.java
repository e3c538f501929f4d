package zws.search.criteria;

/**
 * joins the parts of a criteria of which one must hold.
 */
public class OROperator {

    public String toString() {
        return "| ";
    }
}
