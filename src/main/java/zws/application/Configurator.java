package zws.application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import zws.datasource.Datasource;
import zws.exception.InvalidConfiguration;
import zws.service.datasource.DatasourceSvc;
import zws.service.space.DataSpaceSvc;
import zws.space.DataSpace;

/**
 * Configures this node once: reads the designstate.properties and registers
 * the prototypes it names with their services, kind by kind in the order of
 * PROTOTYPES. A kind lists its names under its list key
 * (ex: datasources=fs0, share0); the settings of a prototype are the keys
 * "kind.name.attribute", each handed to the setter of the attribute
 * (ex: datasource.fs0.root=/tmp/zws/data/fs0 calls setRoot("/tmp/zws/data/fs0"));
 * a setter of another type gets the object made from the value by its type's
 * String constructor (ex: datasource.sql0.finder-prototype=ftp://... calls
 * setFinderPrototype(new FTP("ftp://..."))).
 * "class" names the class of the prototype; a search agent without a class
 * is the one its "datasource" materializes.
 */
public class Configurator {

    // list key, settings prefix, service whose static add(..) registers them
    private static String[][] PROTOTYPES = {
        {"datasources", "datasource", "zws.service.datasource.DatasourceSvc"},
        {"search-agents", "search-agent", "zws.service.search.SearchAgentSvc"},
        {"printers", "printer", "zws.service.printer.PrinterSvc"},
        {"reports", "report", "zws.service.report.ReportSvc"},
        {"data-spaces", "data-space", "zws.service.space.DataSpaceSvc"},
        {"replication-policies", "replication-policy", "zws.service.replication.policy.ReplicationPolicySvc"},
    };

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        Exception failure = null;
        for (int idx = 0; idx < PROTOTYPES.length; idx++) {
            String names = Properties.get(PROTOTYPES[idx][0]);
            StringTokenizer tokens = new StringTokenizer((null == names) ? "" : names, ", ");
            while (tokens.hasMoreTokens()) {
                String prefix = PROTOTYPES[idx][1] + "." + tokens.nextToken();
                try {
                    register(Class.forName(PROTOTYPES[idx][2]), make(prefix));
                } catch (Exception e) {
                    Throwable t = (e instanceof InvocationTargetException) ? e.getCause() : e;
                    e = new InvalidConfiguration(prefix + ": " + t);
                    e.printStackTrace();
                    if (null == failure) {
                        failure = e;
                    }
                }
            }
        }
        if (null != failure) {
            throw failure;
        }
    }

    private static Object make(String prefix) throws Exception {
        String name = prefix.substring(prefix.indexOf('.') + 1);
        String type = Properties.get(prefix + ".class");
        Object o = (null != type)
            ? Class.forName(type).newInstance()
            : DatasourceSvc.find(Properties.get(prefix + ".datasource")).materializeSearchAgent();
        set(o, "name", name);
        Iterator i = new TreeSet(Properties.keys()).iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (key.startsWith(prefix + ".") && !key.equals(prefix + ".class") && !(null == type && key.equals(prefix + ".datasource"))) {
                set(o, key.substring(prefix.length() + 1), Properties.get(key).trim());
            }
        }
        return o;
    }

    /**
     * calls the setter of the attribute (ex: lower-cased-filenames calls
     * setLowerCasedFilenames, connection-url calls setConnectionURL) with the
     * value as the setter takes it.
     */
    private static void set(Object o, String attribute, String value) throws Exception {
        StringBuffer setter = new StringBuffer("set");
        StringTokenizer words = new StringTokenizer(attribute, "-");
        while (words.hasMoreTokens()) {
            String w = words.nextToken();
            setter.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        Method[] methods = o.getClass().getMethods();
        for (int idx = 0; idx < methods.length; idx++) {
            Class[] p = methods[idx].getParameterTypes();
            if (methods[idx].getName().equalsIgnoreCase(setter.toString()) && 1 == p.length) {
                Object arg = value;
                if (boolean.class == p[0]) {
                    arg = Boolean.valueOf(value);
                } else if (int.class == p[0]) {
                    arg = Integer.valueOf(value);
                } else if (long.class == p[0]) {
                    arg = Long.valueOf(value);
                } else if (Datasource.class.isAssignableFrom(p[0])) {
                    arg = DatasourceSvc.find(value);
                } else if (DataSpace.class.isAssignableFrom(p[0])) {
                    arg = DataSpaceSvc.find(value);
                } else if (String.class != p[0]) {
                    try {
                        arg = p[0].getConstructor(new Class[] {String.class}).newInstance(new Object[] {value});
                    } catch (NoSuchMethodException e) {
                        continue;
                    }
                }
                methods[idx].invoke(o, new Object[] {arg});
                return;
            }
        }
        throw new InvalidConfiguration(o.getClass().getName() + " has no " + setter + "(..) for " + attribute);
    }

    private static void register(Class service, Object prototype) throws Exception {
        Method[] methods = service.getMethods();
        for (int idx = 0; idx < methods.length; idx++) {
            Class[] p = methods[idx].getParameterTypes();
            if ("add".equals(methods[idx].getName()) && 1 == p.length && p[0].isInstance(prototype)) {
                methods[idx].invoke(null, new Object[] {prototype});
                return;
            }
        }
        throw new InvalidConfiguration(service.getName() + " can not add " + prototype);
    }

    private static boolean loaded = false;
}
