package zws.util;

import java.util.Vector;

/**
 * A PrototypeCollection that keeps its prototypes in the order they are added.
 */
public class PrototypeVector extends Vector implements PrototypeCollection {
}
