/*
 * Wraps a Metadata as a sub-component. Its quantity is kept as a string under the 'quantity' key,
 * and an unset quantity reads as 1.
 */
package zws.data;

public class MetadataSubComponentBase extends MetadataBase implements MetadataSubComponent {

  public MetadataSubComponentBase(Metadata data) {
    super(data);
  }

  public int getQuantity() {
    if (null == get(QUANTITY)) {
      return 1;
    }
    // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
    return Integer.valueOf(get(QUANTITY)).intValue();
  }

  public void setQuantity(int q) {
    set(QUANTITY, String.valueOf(q));
  }

  protected String getXMLTag() {
    return "sub-component";
  }

  public static String QUANTITY = "quantity";
}
// END OF FILE
