/*
 * Keeps process-wide named objects in separate namespaces, each a map keyed by the name the
 * object's own getName() answers. Every public method is static synchronized, so the shared
 * namespaces map is only touched under the class lock. namespace() creates a namespace the first
 * time it is asked for, so lookups and listings never meet a missing one.
 */
package zws.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import zws.exception.DuplicateName;
import zws.exception.NameNotFound;
import zws.util.PrototypeCollection;
import zws.util.PrototypeVector;

/**
 * Holds the named prototypes a node serves (datasources, search agents, data
 * spaces, printers, replication policies, ...), each kind in its own namespace.
 * A prototype is named by its getName().
 */
public class PrototypeSvc {

    /**
     * A second object of the same name in one namespace is refused with DuplicateName rather than
     * replacing the first.
     */
    public static synchronized void add(String namespace, Object prototype) throws DuplicateName {
        String name = nameOf(prototype);
        Map m = namespace(namespace);
        if (m.containsKey(name)) {
            throw new DuplicateName(namespace + ": " + name);
        }
        m.put(name, prototype);
    }

    public static synchronized Object lookup(String namespace, String name) throws NameNotFound {
        Object o = namespace(namespace).get(name);
        if (null == o) {
            throw new NameNotFound(namespace + ": " + name);
        }
        return o;
    }

    public static synchronized PrototypeCollection findAll(String namespace) {
        PrototypeCollection c = new PrototypeVector();
        c.addAll(namespace(namespace).values());
        return c;
    }

    public static synchronized Collection getPrototypeNames(String namespace) {
        return new Vector(namespace(namespace).keySet());
    }

    public static synchronized void remove(String namespace, String name) {
        namespace(namespace).remove(name);
    }

    /**
     * Drops the whole namespace at once; the next call that names it recreates it empty.
     */
    public static synchronized void unload(String namespace) {
        namespaces.remove(namespace);
    }

    /**
     * Callers must hold the class lock; a LinkedHashMap keeps insertion order, so findAll and
     * getPrototypeNames list objects in the order they were added.
     */
    private static Map namespace(String namespace) {
        Map m = (Map) namespaces.get(namespace);
        if (null == m) {
            m = new LinkedHashMap();
            namespaces.put(namespace, m);
        }
        return m;
    }

    private static String nameOf(Object prototype) {
        // getMethod finds only a public getName(); a missing method, a non-String result or an
        // exception inside getName all end in IllegalArgumentException.
        try {
            return (String) prototype.getClass().getMethod("getName").invoke(prototype);
        } catch (Exception e) {
            throw new IllegalArgumentException("a prototype needs a getName(): " + prototype);
        }
    }

    private static Map namespaces = new HashMap();
}
