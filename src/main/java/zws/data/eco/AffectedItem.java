package zws.data.eco;

import java.io.Serializable;

/**
 * An item listed on a change order, with the revision and life cycle phase
 * the change moves it from and to.
 */
public class AffectedItem implements Serializable {

  public AffectedItem() {
  }

  public AffectedItem(String itemNumber) {
    this.itemNumber = itemNumber;
  }

  public String getItemNumber() { return itemNumber; }

  public void setItemNumber(String s) { itemNumber = s; }

  public String getDescription() { return description; }

  public void setDescription(String s) { description = s; }

  public String getOldRev() { return oldRev; }

  public void setOldRev(String s) { oldRev = s; }

  public String getNewRev() { return newRev; }

  public void setNewRev(String s) { newRev = s; }

  public String getOldLifeCyclePhase() { return oldLifeCyclePhase; }

  public void setOldLifeCyclePhase(String s) { oldLifeCyclePhase = s; }

  public String getNewLifeCyclePhase() { return newLifeCyclePhase; }

  public void setNewLifeCyclePhase(String s) { newLifeCyclePhase = s; }

  private String itemNumber = null;
  private String description = null;
  private String oldRev = null;
  private String newRev = null;
  private String oldLifeCyclePhase = null;
  private String newLifeCyclePhase = null;
}
// END OF FILE
