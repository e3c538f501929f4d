package zws.bill.intralink;

import java.io.Serializable;

import zws.data.Metadata;

/**
 * The bill of materials of an item: the item's Metadata with its
 * sub-components (each with its quantity) bound beneath it.
 */
public class BillOfMaterials implements Serializable {

    public BillOfMaterials(Metadata root) {
        metadata = root;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    private Metadata metadata = null;
}
