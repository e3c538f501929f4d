package zws.search.criteria;

/**
 * joins the comparisons of a criteria that must all hold.
 */
public class ANDOperator {

    public String toString() {
        return "& ";
    }
}
