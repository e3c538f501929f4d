package zws.data;

/**
 * The Metadata of a component used by a parent component, with the quantity used.
 */
public interface MetadataSubComponent extends Metadata {

  public int getQuantity();
}
// END OF FILE
