package zws.mapping;

import java.io.Serializable;

/**
 * The mappings a data space applies to the Metadata of a package as it is
 * imported into its datasource (none are configured on this node).
 */
public class MetadataMappingSet implements Serializable {
}
