package zws.data.filter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zws.op.ListOpBase;

/**
 * A list filter that keeps the items its <code>keep</code> rule accepts.
 * Executing it filters the list it stores.
 */
public abstract class ListFilterBase extends ListOpBase implements ListFilter, UnitFilter {

  public void filter(Collection list) throws Exception {
    resetStorage();
    initializeStorage(new Vector());
    for (Iterator i = list.iterator(); i.hasNext();) {
      Object o = i.next();
      if (keep(o)) {
        store(o);
      }
    }
  }

  public void execute() throws Exception {
    filter(getResults());
  }
}
// END OF FILE
