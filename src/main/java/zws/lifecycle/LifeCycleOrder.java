package zws.lifecycle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The order of the life cycle phases an item goes through when it is released
 * (ex. Preliminary, Pre-Release, Production, Obsolete).
 */
public class LifeCycleOrder implements Serializable {

  public LifeCycleOrder(String[] phases) {
    this.phases = Arrays.asList(phases);
  }

  /**
   * Tells whether an item in the phase <code>current</code> is already released far enough
   * for a release to <code>phase</code>: its phase comes at or after the given one in this order.
   * A phase not in the order comes before all the others.
   */
  public boolean comesAfter(String phase, String current) {
    return phases.indexOf(current) >= phases.indexOf(phase);
  }

  private List phases = null;
}
// END OF FILE
