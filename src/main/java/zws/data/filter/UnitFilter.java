package zws.data.filter;

/**
 * Decides, one item at a time, which items of a list to keep.
 */
public interface UnitFilter {

  public boolean keep(Object o) throws Exception;
}
// END OF FILE
