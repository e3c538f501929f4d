package zws.util;

import java.util.Collection;

/**
 * A collection of the prototypes registered in one namespace of the PrototypeSvc.
 */
public interface PrototypeCollection extends Collection {
}
