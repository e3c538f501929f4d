package zws.exception;

import zws.data.Metadata;

/**
 * An exception about a particular item: carries the Metadata of the item it concerns
 * (ex. the object a promotion ignored).
 */
public class MetadataException extends Exception {
    public MetadataException() {
        super();
    }

    public MetadataException(String msg) {
        super(msg);
    }

    public MetadataException(Metadata data, String msg) {
        super(msg);
        metadata = data;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    private Metadata metadata = null;
}
