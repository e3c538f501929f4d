package zws.data.eco;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * A change order: its number, description, status in its workflow,
 * the status it moves to next, and its affected items.
 */
public class ECO implements Serializable {

  public ECO(String number, String description, String status, String workflow, String defaultNextStatus) {
    this.number = number;
    this.description = description;
    this.status = status;
    this.workflow = workflow;
    this.defaultNextStatus = defaultNextStatus;
  }

  public String getNumber() { return number; }

  public String getDescription() { return description; }

  public String getStatus() { return status; }

  public String getWorkflow() { return workflow; }

  public String getDefaultNextStatus() { return defaultNextStatus; }

  public void add(AffectedItem item) {
    affectedItems.add(item);
  }

  public Collection getAffectedItems() { return affectedItems; }

  private String number = null;
  private String description = null;
  private String status = null;
  private String workflow = null;
  private String defaultNextStatus = null;
  private Vector affectedItems = new Vector();
}
// END OF FILE
