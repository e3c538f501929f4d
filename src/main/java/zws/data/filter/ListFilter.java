package zws.data.filter;

import java.util.Collection;

import zws.util.Storable;

/**
 * Filters a whole list: the items it keeps (or makes) are its stored results.
 */
public interface ListFilter extends Storable {

  public void filter(Collection list) throws Exception;
}
// END OF FILE
