package zws.search.criteria;

/**
 * One comparison of a search criteria: a field, an operator and a value
 * (ex: name='*').
 */
public class Comparison {

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String s) {
        fieldName = s;
    }

    public void setOperator(String s) {
        operator = s;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        value = s;
    }

    /**
     * the criteria form of the comparison; the value ends with a space.
     */
    public String toString() {
        return fieldName + operator + value + " ";
    }

    private String fieldName = null;
    private String operator = "=";
    private String value = null;
}
