package zws.report;

import java.io.Serializable;
import java.util.Collection;

/**
 * A report configured on this node: its name and the search agents it maps to.
 */
public interface Report extends Serializable {
  public String getName();

  public Collection getSearchAgents();
}
