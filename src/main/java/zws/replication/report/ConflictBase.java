package zws.replication.report;

import java.io.Serializable;

import zws.origin.Origin;

/**
 * One entry of a ConflictReport: its type (ex: "name" when the target already
 * holds unsynchronized data of the same name, "no-conflicts" when there are none),
 * the name of the package item and the origin of the data it conflicts with.
 */
public class ConflictBase implements Serializable {

    public String getType() {
        return type;
    }

    public void setType(String s) {
        type = s;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin o) {
        origin = o;
    }

    public String toString() {
        return type + (null == name ? "" : ":" + name) + (null == origin ? "" : " " + origin);
    }

    private String type = null;
    private String name = null;
    private Origin origin = null;
}
