package zws.data;

/**
 * The Metadata of an instance of a family (table-driven) component.
 */
public interface MetadataFamilyInstance extends Metadata {
}
// END OF FILE
