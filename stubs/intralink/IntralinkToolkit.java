/*
 * Stand-in for the Pro/INTRALINK 3.x toolkit programs (its QX service and the mdimpex
 * export/import programs) and for Pro/ENGINEER (its QX service and ModelCHECK), which the
 * ops of zws.datasource.intralink run through the scripts in stubs/bin. Written from those
 * ops and their response handlers only. It reads the instruction the op wrote, applies it
 * to a commonspace and to sandboxes (LDBs) and workspaces kept in folders on disk, and
 * writes the response the op's handler parses.
 *
 * commonspace, the folder <illib>/commonspace:
 *   users.properties (user=password; begun with ILINK_ADMIN_USER/ILINK_ADMIN_PASSWORD of the
 *   environment script), locks.properties (object=user holding its lock),
 *   authorizations.properties (release level=users who may promote or demote to it),
 *   levels.properties (release scheme=its levels), events.log, folders/<path>/ (a folder's
 *   release scheme in .scheme), objects/<name>/<branch>/<revision>.<version>/ (the binary
 *   and version.properties).
 * sandbox: the folder <ldb> with .proi/Local.ddb; a workspace is a folder of the sandbox
 *   holding the binaries of its items and .ws/<name>.properties for each item.
 * A Pro/ENGINEER file here is text, one entry a line: "param NAME=VALUE", "dep CHILD" (a
 *   component it references), "instance NAME" (a family table instance), "sheets N".
 */
package intralink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * main builds one toolkit on the commonspace folder and runs one mode, exiting 1 when the mode
 * returns false. The qx mode authenticates against users.properties, then walks the instruction's
 * elements in order, dispatching sandbox, workspace and commonspace ops; ops append XML to
 * responseBody, which write wraps in a response element at the end. Workspace items are properties
 * files whose status is new, unmodified, modified or ghost, and checkin stores new or modified
 * dependencies first, recording each as name@branch/revision.version. Version lookups pick the
 * latest by revision length, then revision text, then version number, so B.0 is later than A.9.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class IntralinkToolkit {

    /**
     * IntralinkToolkit MODE ARGS... BIN ILLIB ENV; MODE is qx (instruction, response),
     * proe and modelcheck (ldb, workspace, component; instruction.xml and response.xml in
     * the working directory), export (ldb, list, workspace, folder, dependencies),
     * import and import-ft (ldb, list, workspace, dependencies).
     */
    public static void main(String[] a) throws Exception {
        IntralinkToolkit tk = new IntralinkToolkit(new File(a[a.length - 2], "commonspace"));
        String mode = a[0];
        boolean ok;
        if ("qx".equals(mode)) {
            ok = tk.qx(new File(a[1]), new File(a[2]));
        } else if ("proe".equals(mode)) {
            ok = tk.proe(new File(a[1]), a[2]);
        } else if ("modelcheck".equals(mode)) {
            ok = tk.modelcheck(new File(a[1]), a[2]);
        } else if ("export".equals(mode)) {
            ok = tk.export(new File(a[1], a[3]), lines(new File(a[2])), new File(a[4]), a[5]);
        } else {
            ok = tk.importList(new File(a[1], a[3]), lines(new File(a[2])), a[4], "import-ft".equals(mode));
        }
        System.exit(ok ? 0 : 1);
    }

    IntralinkToolkit(File commonspace) throws IOException {
        cs = commonspace;
        if (!new File(cs, "users.properties").exists()) {
            new File(cs, "objects").mkdirs();
            new File(cs, "folders/" + ROOT).mkdirs();
            Properties users = new Properties();
            users.setProperty(env("ILINK_ADMIN_USER", "INTRALINK"), env("ILINK_ADMIN_PASSWORD", "intralink"));
            store(users, new File(cs, "users.properties"));
            Properties levels = new Properties();
            levels.setProperty("Default", env("ILINK_RELEASE_LEVELS", "Design,Review,Released"));
            store(levels, new File(cs, "levels.properties"));
        }
    }

    //--------------------------------------------------------------------------
    // Pro/INTRALINK QX service

    boolean qx(File instruction, File response) throws Exception {
        Element repo = find(parse(instruction), "open-repository");
        if (!authenticate(repo.getAttribute("username"), repo.getAttribute("password"))) {
            responseBody.append("<failed-to-authenticate/>\n");
            write(response);
            return false;
        }
        for (Iterator i = children(repo).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String op = e.getTagName();
            if ("create-sandbox".equals(op)) {
                File ldb = new File(e.getAttribute("ldb-path"));
                new File(ldb, ".proi").mkdirs();
                write(new File(ldb, ".proi/Local.ddb"), "owner=" + user + "\n");
            } else if ("open-sandbox".equals(op)) {
                sandbox(new File(e.getAttribute("ldb-path")), e);
            } else {
                repository(e);
            }
        }
        write(response);
        return true;
    }

    boolean authenticate(String username, String password) throws IOException {
        Properties users = load(new File(cs, "users.properties"));
        for (Iterator i = users.keySet().iterator(); i.hasNext();) {
            String u = (String) i.next();
            if (u.equalsIgnoreCase(username) && users.getProperty(u).equals(password)) {
                user = u;
                return true;
            }
        }
        return false;
    }

    void sandbox(File ldb, Element sandbox) throws Exception {
        if (!new File(ldb, ".proi/Local.ddb").exists()) {
            error("no sandbox at " + ldb);
            return;
        }
        for (Iterator i = children(sandbox).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String op = e.getTagName();
            File ws = new File(ldb, e.getAttribute("workspace"));
            if ("create-workspace".equals(op)) {
                new File(ws, ".ws").mkdirs();
                write(new File(ws, ".ws/.owner"), user);
                responseBody.append("<workspace" + attr("name", ws.getName()) + attr("owner", user) + "/>\n");
            } else if ("remove-workspace".equals(op)) {
                delete(ws);
            } else if ("list-all-workspaces".equals(op)) {
                File[] dirs = ldb.listFiles();
                Arrays.sort(dirs);
                for (int d = 0; d < dirs.length; d++) {
                    if (new File(dirs[d], ".ws").isDirectory()) {
                        responseBody.append("<workspace" + attr("name", dirs[d].getName()) + attr("owner", read(new File(dirs[d], ".ws/.owner")).trim()) + "/>\n");
                    }
                }
            } else if ("open-workspace".equals(op)) {
                if (!new File(ws, ".ws").isDirectory()) {
                    error("no workspace " + ws.getName());
                    continue;
                }
                for (Iterator j = children(e).iterator(); j.hasNext();) {
                    workspace(ws, (Element) j.next());
                }
            }
        }
    }

    void workspace(File ws, Element e) throws Exception {
        String op = e.getTagName();
        boolean instances = !"false".equals(e.getAttribute("show-instances"));
        if ("checkout-list".equals(op)) {
            for (Iterator i = children(e).iterator(); i.hasNext();) {
                Element m = (Element) i.next();
                File v = version(m.getAttribute("name"), m.getAttribute("branch"), m.getAttribute("rev"), m.getAttribute("ver"));
                if (null == v) {
                    error("no object " + m.getAttribute("name"));
                    continue;
                }
                Properties item = checkout(ws, v, e.getAttribute("dependencies"), !"false".equals(e.getAttribute("get-binaries")),
                    "true".equals(e.getAttribute("get-family-tables")), new TreeSet());
                metadata(item, "true".equals(e.getAttribute("show-dependencies")) ? ws : null, new TreeSet());
            }
        } else if ("checkin".equals(op)) {
            Map items = items(ws);
            for (Iterator i = items.values().iterator(); i.hasNext();) {
                checkin(ws, (Properties) i.next(), items, new TreeSet());
            }
        } else if ("import".equals(op)) {
            metadata(importFile(ws, new File(e.getAttribute("source-path")), "true".equals(e.getAttribute("lower-cased")),
                "true".equals(e.getAttribute("upper-cased")), false), null, null);
        } else if ("link".equals(op)) {
            Properties parent = item(ws, e.getAttribute("parent"));
            if (null == parent) {
                error("no item " + e.getAttribute("parent"));
                return;
            }
            File model = new File(ws, e.getAttribute("parent"));
            write(model, read(model) + "dep " + e.getAttribute("child") + "\n");
            readModel(model, parent, false);
            modified(parent);
            save(ws, parent);
            metadata(parent, null, null);
        } else if ("hold-ghosts".equals(op)) {
            Map items = items(ws);
            for (Iterator i = new ArrayList(items.values()).iterator(); i.hasNext();) {
                List deps = list(((Properties) i.next()).getProperty("deps"));
                for (int d = 0; d < deps.size(); d++) {
                    String name = name((String) deps.get(d));
                    if (!items.containsKey(name)) {
                        Properties ghost = new Properties();
                        ghost.setProperty("name", name);
                        ghost.setProperty("status", "ghost");
                        ghost.setProperty("created-on", now());
                        save(ws, ghost);
                        items.put(name, ghost);
                        metadata(ghost, null, null);
                    }
                }
            }
        } else if ("list-all-in-workspace".equals(op) || "find-in-workspace".equals(op) || "remove-item".equals(op)) {
            String pattern = e.hasAttribute("name") ? e.getAttribute("name").toLowerCase().replace(".", "\\.").replace("*", ".*") : ".*";
            for (Iterator i = items(ws).values().iterator(); i.hasNext();) {
                Properties item = (Properties) i.next();
                String name = item.getProperty("name");
                if (!name.toLowerCase().matches(pattern) || (!instances && item.containsKey("generic"))) {
                    continue;
                }
                if ("remove-item".equals(op)) {
                    new File(ws, name).delete();
                    new File(ws, ".ws/" + name + ".properties").delete();
                }
                metadata(item, null, null);
            }
        } else if ("report-workspace-status".equals(op)) {
            responseBody.append("<workspace" + attr("name", ws.getName()) + attr("owner", read(new File(ws, ".ws/.owner")).trim()) + ">\n");
            for (Iterator i = items(ws).values().iterator(); i.hasNext();) {
                metadata((Properties) i.next(), null, null);
            }
            responseBody.append("</workspace>\n");
        }
    }

    /** copies the version (and the dependencies asked for, as stored) into the workspace */
    Properties checkout(File ws, File v, String dependencies, boolean binaries, boolean familyTables, TreeSet done) throws Exception {
        Properties item = load(new File(v, "version.properties"));
        String name = item.getProperty("name");
        done.add(name);
        item.setProperty("status", "unmodified");
        if (binaries && new File(v, name).exists()) {
            copy(new File(v, name), new File(ws, name));
        }
        save(ws, item);
        if (familyTables) {
            List instances = list(item.getProperty("instances"));
            for (int i = 0; i < instances.size(); i++) {
                save(ws, instance((String) instances.get(i), item));
            }
        }
        if (!"none".equals(dependencies)) {
            List deps = list(item.getProperty("deps"));
            for (int d = 0; d < deps.size(); d++) {
                File dv = version((String) deps.get(d));
                if ((null != dv) && !done.contains(name((String) deps.get(d)))) {
                    checkout(ws, dv, dependencies, binaries, familyTables || "all".equals(dependencies), done);
                }
            }
        }
        return item;
    }

    /** checks in the new or modified item of the workspace, after its dependencies */
    void checkin(File ws, Properties item, Map items, TreeSet done) throws Exception {
        String name = item.getProperty("name");
        String status = item.getProperty("status");
        if (!done.add(name) || item.containsKey("generic") || !("new".equals(status) || "modified".equals(status))) {
            return;
        }
        List deps = list(item.getProperty("deps"));
        StringBuffer stored = new StringBuffer();
        for (int d = 0; d < deps.size(); d++) {
            Properties dep = (Properties) items.get(name((String) deps.get(d)));
            if (null == dep) {
                responseBody.append("<unresolved-ghost" + attr("name", name((String) deps.get(d))) + attr("parent", name) + "/>\n");
                return;
            }
            checkin(ws, dep, items, done);
            if (stored.length() > 0) stored.append(',');
            stored.append(dep.getProperty("name"));
            if (dep.containsKey("version")) {
                stored.append('@').append(dep.getProperty("branch")).append('/').append(dep.getProperty("revision")).append('.').append(dep.getProperty("version"));
            }
        }
        String branch = item.getProperty("branch", "main");
        File latest = version(name, branch, item.getProperty("revision"), null);
        String revision = item.getProperty("revision", "A");
        int version = (null == latest) ? 0 : Integer.parseInt(latest.getName().substring(latest.getName().lastIndexOf('.') + 1)) + 1;
        File v = new File(cs, "objects/" + name + "/" + branch + "/" + revision + "." + version);
        v.mkdirs();
        copy(new File(ws, name), new File(v, name));
        Properties previous = (null == latest) ? new Properties() : load(new File(latest, "version.properties"));
        item.setProperty("branch", branch);
        item.setProperty("revision", revision);
        item.setProperty("version", String.valueOf(version));
        item.setProperty("created-on", now());
        item.setProperty("created-by", user);
        item.setProperty("folder", previous.getProperty("folder", item.getProperty("folder", ROOT)));
        item.setProperty("release-level", levels(item.getProperty("folder"))[0]);
        item.setProperty("deps", stored.toString());
        item.setProperty("status", "unmodified");
        Properties p = new Properties();
        p.putAll(item);
        p.remove("status");
        store(p, new File(v, "version.properties"));
        save(ws, item);
        event("checkin", item);
        metadata(item, null, null);
    }

    /** reports the ghosts, else an item of the workspace or a version; nested dependencies when asked */
    void metadata(Properties item, File ws, TreeSet shown) throws Exception {
        StringBuffer s = new StringBuffer("<metadata");
        for (Iterator i = new TreeSet(item.keySet()).iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (!"deps".equals(k) && !"instances".equals(k)) {
                s.append(attr(k.startsWith("param.") ? k.substring(6) : k, item.getProperty(k)));
            }
        }
        responseBody.append(s);
        List deps = list(item.getProperty("deps"));
        if ((null == ws) || deps.isEmpty() || !shown.add(item.getProperty("name"))) {
            responseBody.append("/>\n");
            return;
        }
        responseBody.append(">\n");
        for (int d = 0; d < deps.size(); d++) {
            Properties dep = item(ws, name((String) deps.get(d)));
            if (null != dep) metadata(dep, ws, shown);
        }
        responseBody.append("</metadata>\n");
    }

    //--------------------------------------------------------------------------
    // commonspace instructions

    void repository(Element e) throws Exception {
        String op = e.getTagName();
        if ("create-folder".equals(op)) {
            File parent = new File(cs, "folders/" + e.getAttribute("parent"));
            if (!parent.isDirectory()) {
                error("no folder " + e.getAttribute("parent"));
                return;
            }
            File folder = new File(parent, e.getAttribute("name"));
            folder.mkdir();
            if (e.hasAttribute("release-scheme")) write(new File(folder, ".scheme"), e.getAttribute("release-scheme"));
            Properties p = new Properties();
            p.setProperty("name", e.getAttribute("name"));
            event("create-folder", p);
            responseBody.append("<folder" + attr("name", folder.getName()) + attr("path", path(folder)) + "/>\n");
        } else if ("promote-instance".equals(op) || "demote-instance".equals(op)) {
            boolean promote = "promote-instance".equals(op);
            File v = version(e.getAttribute("binary"), e.getAttribute("binary-branch"), e.getAttribute("binary-rev"), e.getAttribute("binary-ver"));
            if (null == v) {
                error("no object " + e.getAttribute("binary"));
                return;
            }
            release(v, e.getAttribute("instance-name"), e.getAttribute(promote ? "promote-to" : "demote-to"), promote,
                e.getAttribute("dependencies"), "latest".equals(e.getAttribute("configuration")), new TreeSet());
        } else if ("list-attributes".equals(op)) {
            TreeSet names = new TreeSet(Arrays.asList(new String[] { "name", "branch", "revision", "version", "created-on", "created-by", "folder", "release-level" }));
            for (Iterator i = versions().iterator(); i.hasNext();) {
                for (Iterator k = load(new File((File) i.next(), "version.properties")).keySet().iterator(); k.hasNext();) {
                    String key = (String) k.next();
                    if (key.startsWith("param.")) names.add(key.substring(6));
                }
            }
            for (Iterator i = names.iterator(); i.hasNext();) {
                responseBody.append("<attribute" + attr("name", (String) i.next()) + attr("type", "string") + "/>\n");
            }
        } else if ("promote-form-search".equals(op)) {
            String after = e.getAttribute("dated-after");
            for (Iterator i = versions().iterator(); i.hasNext();) {
                File v = (File) i.next();
                Properties p = load(new File(v, "version.properties"));
                List levels = Arrays.asList(levels(p.getProperty("folder")));
                int to = e.hasAttribute("promote-to") ? levels.indexOf(e.getAttribute("promote-to")) : levels.size() - 1;
                if (!v.equals(version(p.getProperty("name"), p.getProperty("branch"), null, null))
                    || (p.getProperty("created-on").compareTo(after) <= 0)
                    || (levels.indexOf(p.getProperty("release-level")) >= to)) {
                    continue;
                }
                responseBody.append("<object" + attrs(p) + "/>\n");
            }
        } else if ("list-folders".equals(op)) {
            folders(new File(cs, "folders/" + ROOT));
        } else if ("get-dependencies".equals(op)) {
            File v = version(e.getAttribute("name"), e.getAttribute("branch"), e.getAttribute("revision"), e.getAttribute("version"));
            List deps = (null == v) ? new ArrayList() : list(load(new File(v, "version.properties")).getProperty("deps"));
            for (int d = 0; d < deps.size(); d++) {
                File dv = version((String) deps.get(d));
                if (null != dv) responseBody.append("<sub-component" + attrs(load(new File(dv, "version.properties"))) + "/>\n");
            }
        } else if ("list-events".equals(op)) {
            List events = lines(new File(cs, "events.log"));
            for (int i = 0; i < events.size(); i++) {
                String[] ev = ((String) events.get(i)).split("\\|", -1);
                responseBody.append("<event" + attr("type", ev[1]) + attr("time", ev[0]) + attr("user", ev[2]) + ">\n");
                Properties p = new Properties();
                String[] keys = { "name", "branch", "revision", "version", "created-on", "release-level" };
                for (int k = 0; k < keys.length; k++) {
                    if (ev[3 + k].length() > 0) p.setProperty(keys[k], ev[3 + k]);
                }
                responseBody.append("<metadata" + attrs(p) + "/>\n</event>\n");
            }
        }
    }

    /** promotes or demotes the version (and its dependencies as asked) to the release level */
    void release(File v, String instance, String level, boolean promote, String dependencies, boolean latest, TreeSet done) throws Exception {
        Properties p = load(new File(v, "version.properties"));
        String name = p.getProperty("name");
        boolean ofInstance = (instance.length() > 0) && !instance.equals(name);
        String key = ofInstance ? "release-level." + instance : "release-level";
        if (!done.add(name)) return;
        Properties shown = new Properties();
        shown.putAll(p);
        if (ofInstance) shown.setProperty("name", instance);
        String holder = load(new File(cs, "locks.properties")).getProperty(name);
        String allowed = load(new File(cs, "authorizations.properties")).getProperty(level);
        List levels = Arrays.asList(levels(p.getProperty("folder")));
        int from = levels.indexOf(p.getProperty(key, p.getProperty("release-level")));
        int to = levels.indexOf(level);
        if ((null != holder) && !holder.equalsIgnoreCase(user)) {
            responseBody.append("<lock-detected" + attrs(shown) + "/>\n");
        } else if ((null != allowed) && !list(allowed.toUpperCase()).contains(user.toUpperCase())) {
            responseBody.append("<not-authorized" + attrs(shown) + "/>\n");
        } else if ((to < 0) || (promote ? to <= from : to >= from)) {
            responseBody.append("<object-ignored" + attrs(shown) + "/>\n");
        } else {
            p.setProperty(key, level);
            shown.setProperty("release-level", level);
            store(p, new File(v, "version.properties"));
            event(promote ? "promote" : "demote", shown);
            responseBody.append("<object" + attrs(shown) + "/>\n");
        }
        if (!"none".equals(dependencies)) {
            List deps = list(p.getProperty("deps"));
            for (int d = 0; d < deps.size(); d++) {
                String dep = (String) deps.get(d);
                File dv = latest ? version(name(dep), null, null, null) : version(dep);
                if (null != dv) release(dv, "", level, promote, dependencies, latest, done);
            }
        }
    }

    void folders(File folder) {
        responseBody.append("<folder" + attr("name", folder.getName()) + attr("path", path(folder)) + ">\n");
        File[] subs = folder.listFiles();
        Arrays.sort(subs);
        for (int i = 0; i < subs.length; i++) {
            if (subs[i].isDirectory()) folders(subs[i]);
        }
        responseBody.append("</folder>\n");
    }

    String path(File folder) {
        return folder.getAbsolutePath().substring(new File(cs, "folders").getAbsolutePath().length() + 1);
    }

    String[] levels(String folder) throws IOException {
        File scheme = new File(cs, "folders/" + folder + "/.scheme");
        String name = scheme.exists() ? read(scheme).trim() : "Default";
        Properties schemes = load(new File(cs, "levels.properties"));
        return schemes.getProperty(name, schemes.getProperty("Default")).split(",");
    }

    void event(String type, Properties p) throws IOException {
        FileWriter log = new FileWriter(new File(cs, "events.log"), true);
        String[] keys = { "name", "branch", "revision", "version", "created-on", "release-level" };
        log.write(now() + "|" + type + "|" + user);
        for (int k = 0; k < keys.length; k++) {
            log.write("|" + p.getProperty(keys[k], ""));
        }
        log.write("\n");
        log.close();
    }

    //--------------------------------------------------------------------------
    // mdimpex

    boolean export(File ws, List names, File folder, String dependencies) throws Exception {
        boolean ok = true;
        folder.mkdirs();
        TreeSet done = new TreeSet();
        for (int i = 0; i < names.size(); i++) {
            ok &= export(ws, (String) names.get(i), folder, dependencies, done);
        }
        return ok;
    }

    boolean export(File ws, String name, File folder, String dependencies, TreeSet done) throws Exception {
        Properties item = item(ws, name);
        if (!done.add(name)) return true;
        if ((null == item) || !new File(ws, name).exists()) return false;
        copy(new File(ws, name), new File(folder, name));
        if (!"none".equals(dependencies)) {
            List deps = list(item.getProperty("deps"));
            for (int d = 0; d < deps.size(); d++) {
                export(ws, name((String) deps.get(d)), folder, dependencies, done);
            }
        }
        return true;
    }

    boolean importList(File ws, List paths, String dependencies, boolean familyTables) throws Exception {
        boolean ok = true;
        TreeSet done = new TreeSet();
        for (int i = 0; i < paths.size(); i++) {
            ok &= importDeps(ws, new File((String) paths.get(i)), dependencies, familyTables, done);
        }
        return ok;
    }

    boolean importDeps(File ws, File f, String dependencies, boolean familyTables, TreeSet done) throws Exception {
        if (!done.add(f.getName())) return true;
        if (!f.exists()) return false;
        Properties item = importFile(ws, f, false, false, familyTables);
        List deps = "none".equals(dependencies) ? new ArrayList() : list(item.getProperty("deps"));
        for (int d = 0; d < deps.size(); d++) {
            File dep = new File(f.getParentFile(), (String) deps.get(d));
            if (dep.exists()) importDeps(ws, dep, dependencies, familyTables, done);
        }
        return true;
    }

    /** brings a file into the workspace: new, or a modification of the object of that name */
    Properties importFile(File ws, File f, boolean lower, boolean upper, boolean familyTables) throws Exception {
        String name = lower ? f.getName().toLowerCase() : upper ? f.getName().toUpperCase() : f.getName();
        copy(f, new File(ws, name));
        Properties item = item(ws, name);
        if (null == item) {
            File latest = version(name, null, null, null);
            item = (null == latest) ? new Properties() : load(new File(latest, "version.properties"));
            item.setProperty("name", name);
            item.setProperty("status", (null == latest) ? "new" : "modified");
            if (null == latest) item.setProperty("created-on", now());
        }
        modified(item);
        readModel(new File(ws, name), item, familyTables);
        save(ws, item);
        List instances = familyTables ? list(item.getProperty("instances")) : new ArrayList();
        for (int i = 0; i < instances.size(); i++) {
            save(ws, instance((String) instances.get(i), item));
        }
        return item;
    }

    Properties instance(String name, Properties generic) {
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("generic", generic.getProperty("name"));
        p.setProperty("status", generic.getProperty("status"));
        p.setProperty("created-on", generic.getProperty("created-on"));
        return p;
    }

    //--------------------------------------------------------------------------
    // Pro/ENGINEER QX service and ModelCHECK (instruction.xml and response.xml in the working directory)

    boolean proe(File ldb, String workspace) throws Exception {
        File ws = new File(ldb, workspace);
        Element proe = find(parse(new File("instruction.xml")), "start-proe");
        String current = null;
        Properties model = null;
        StringBuffer text = null;
        boolean ok = true;
        for (Iterator i = children(proe).iterator(); ok && i.hasNext();) {
            Element e = (Element) i.next();
            String op = e.getTagName();
            if ("load-proe-model".equals(op)) {
                current = e.getAttribute("name");
                model = item(ws, current);
                ok = (null != model) && new File(ws, current).exists();
                if (ok) text = new StringBuffer(read(new File(ws, current)));
                else error("no model " + current + " in workspace " + workspace);
            } else if ("rename-drawing-and-model".equals(op)) {
                String part = null;
                List deps = list(model.getProperty("deps"));
                for (int d = 0; (d < deps.size()) && (null == part); d++) {
                    if (!name((String) deps.get(d)).endsWith(".drw")) part = name((String) deps.get(d));
                }
                String newName = e.getAttribute("new-name");
                String drawing = text.toString();
                if (null != part) {
                    String newPart = newName + part.substring(part.lastIndexOf('.'));
                    newItem(ws, newPart, read(new File(ws, part)));
                    drawing = drawing.replace("dep " + part, "dep " + newPart);
                }
                newItem(ws, newName + ".drw", drawing);
            } else if ("set-proe-parameter".equals(op)) {
                text.append("param " + e.getAttribute("parameter") + "=" + e.getAttribute("value") + "\n");
            } else if ("save-proe-model".equals(op)) {
                write(new File(ws, current), text.toString());
                readModel(new File(ws, current), model, false);
                modified(model);
                save(ws, model);
            } else if ("export-proe-model".equals(op)) {
                ok = exportModel(ws, current, model, e.getAttribute("type"), e.getAttribute("extension"), new File(e.getAttribute("output")));
            }
        }
        if (ok) responseBody.append("<model" + attr("name", current) + "/>\n");
        write(new File("response.xml"));
        return ok;
    }

    void newItem(File ws, String name, String text) throws Exception {
        write(new File(ws, name), text);
        Properties item = new Properties();
        item.setProperty("name", name);
        item.setProperty("status", "new");
        item.setProperty("created-on", now());
        readModel(new File(ws, name), item, false);
        save(ws, item);
    }

    /** plots a drawing into the output folder (a file a sheet for DXF, CGM, DWG); a model export goes into the workspace */
    boolean exportModel(File ws, String name, Properties model, String type, String ext, File output) throws Exception {
        // Every plot or export written here is a short text file holding only the type, the model
        // name and its parameters, with no model geometry; a drawing's sheet count comes from its
        // "sheets" line, default 1.
        String base = name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
        String title = type + " of " + name + " " + params(model);
        if ("PS".equals(type)) {
            write(new File(output, base + "." + ext), "%!PS-Adobe-3.0\n%%Title: " + name + "\n%%Pages: 1\n%%EndComments\n"
                + "/Helvetica findfont 12 scalefont setfont\n72 720 moveto (" + title.replace("(", "[").replace(")", "]") + ") show\n"
                + "72 72 moveto 540 72 lineto 540 720 lineto 72 720 lineto closepath stroke\nshowpage\n%%EOF\n");
        } else if ("HPGL".equals(type)) {
            write(new File(output, base + "." + ext), "IN;SP1;PU0,0;PD10000,0,10000,7000,0,7000,0,0;PU500,6500;LB" + title + "\003;SP0;\n");
        } else if ("DXF".equals(type) || "CGM".equals(type) || "DWG".equals(type)) {
            int sheets = Integer.parseInt(model.getProperty("sheets", "1"));
            for (int s = 1; s <= sheets; s++) {
                String sheet = title + " sheet " + s;
                String body = "DXF".equals(type) ? "0\nSECTION\n2\nENTITIES\n0\nTEXT\n8\n0\n10\n0.0\n20\n0.0\n40\n2.5\n1\n" + sheet + "\n0\nENDSEC\n0\nEOF\n"
                    : "CGM".equals(type) ? "BEGMF '" + sheet + "';\nBEGPIC 'sheet" + s + "';\nBEGPICBODY;\nTEXT 0,0 final '" + sheet + "';\nENDPIC;\nENDMF;\n"
                    : "AC1015\n" + sheet + "\n";
                write(new File(output, base + (s == 1 ? "" : "_" + s) + "." + ext), body);
            }
        } else {
            String body = "IGES".equals(type) ? "                                                                        S      1\n" + title + "\n"
                : "STEP".equals(type) ? "ISO-10303-21;\nHEADER;\nFILE_NAME('" + base + ".stp');\nENDSEC;\nDATA;\n/* " + title + " */\nENDSEC;\nEND-ISO-10303-21;\n"
                : type + "\n" + title + "\n";
            newItem(ws, base + "." + ext, body);
        }
        return true;
    }

    boolean modelcheck(File ldb, String workspace) throws Exception {
        Element check = find(parse(new File("instruction.xml")), "mdlcheck");
        File ws = new File(ldb, workspace);
        String name = check.getAttribute("name");
        Properties model = item(ws, name);
        if ((null == model) || !new File(ws, name).exists()) {
            return false;
        }
        // Only three checks run here: a name over 31 characters, a dependency that is missing or
        // held as a ghost, and a parameter whose value is blank.
        List failed = new ArrayList();
        if (name.length() > 31) failed.add("name-length|the name is longer than 31 characters");
        List deps = list(model.getProperty("deps"));
        for (int d = 0; d < deps.size(); d++) {
            Properties dep = item(ws, name((String) deps.get(d)));
            if ((null == dep) || "ghost".equals(dep.getProperty("status"))) failed.add("missing-component|" + name((String) deps.get(d)) + " is not in the workspace");
        }
        for (Iterator i = model.keySet().iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (k.startsWith("param.") && (model.getProperty(k).trim().length() == 0)) failed.add("empty-parameter|" + k.substring(6) + " has no value");
        }
        responseBody.append("<mdlcheck-report" + attr("name", name) + attr("errors", String.valueOf(failed.size())) + ">\n");
        for (int f = 0; f < failed.size(); f++) {
            String[] c = ((String) failed.get(f)).split("\\|");
            responseBody.append("<check" + attr("name", c[0]) + attr("status", "error") + attr("message", c[1]) + "/>\n");
        }
        responseBody.append("</mdlcheck-report>\n");
        write(new File(check.getAttribute("output"), "response.xml"));
        return true;
    }

    //--------------------------------------------------------------------------
    // workspace items and commonspace versions

    Map items(File ws) throws IOException {
        Map items = new LinkedHashMap();
        File[] files = new File(ws, ".ws").listFiles();
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".properties")) {
                Properties p = load(files[i]);
                items.put(p.getProperty("name"), p);
            }
        }
        return items;
    }

    Properties item(File ws, String name) throws IOException {
        File f = new File(ws, ".ws/" + name + ".properties");
        return f.exists() ? load(f) : null;
    }

    void save(File ws, Properties item) throws IOException {
        store(item, new File(ws, ".ws/" + item.getProperty("name") + ".properties"));
    }

    void modified(Properties item) {
        if ("unmodified".equals(item.getProperty("status"))) item.setProperty("status", "modified");
    }

    /** the item's parameters, dependencies, family table instances and sheets, from its model file */
    void readModel(File f, Properties item, boolean familyTables) throws IOException {
        List lines = lines(f);
        List deps = new ArrayList();
        List instances = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (line.startsWith("param ") && line.indexOf('=') > 0) {
                item.setProperty("param." + line.substring(6, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            } else if (line.startsWith("dep ") && !deps.contains(line.substring(4).trim())) {
                deps.add(line.substring(4).trim());
            } else if (line.startsWith("instance ")) {
                instances.add(line.substring(9).trim());
            } else if (line.startsWith("sheets ")) {
                item.setProperty("sheets", line.substring(7).trim());
            }
        }
        item.setProperty("deps", join(deps));
        if (familyTables) item.setProperty("instances", join(instances));
    }

    /** the version "name@branch/revision.version" (or the latest of name) */
    File version(String ref) throws IOException {
        if (ref.indexOf('@') < 0) return version(ref, null, null, null);
        String v = ref.substring(ref.indexOf('/') + 1);
        return version(name(ref), ref.substring(ref.indexOf('@') + 1, ref.indexOf('/')), v.substring(0, v.lastIndexOf('.')), v.substring(v.lastIndexOf('.') + 1));
    }

    /** the version asked for; a missing branch is main, a missing revision or version the latest */
    File version(String name, String branch, String revision, String version) throws IOException {
        File dir = new File(cs, "objects/" + name + "/" + (empty(branch) ? "main" : branch));
        File[] all = dir.listFiles();
        File found = null;
        for (int i = 0; (null != all) && (i < all.length); i++) {
            String n = all[i].getName();
            String rev = n.substring(0, n.lastIndexOf('.'));
            int ver = Integer.parseInt(n.substring(n.lastIndexOf('.') + 1));
            if ((empty(revision) || rev.equals(revision)) && (empty(version) || String.valueOf(ver).equals(version))) {
                if ((null == found) || (later(rev, ver, found.getName()))) found = all[i];
            }
        }
        return found;
    }

    boolean later(String rev, int ver, String other) {
        String orev = other.substring(0, other.lastIndexOf('.'));
        int c = (rev.length() != orev.length()) ? rev.length() - orev.length() : rev.compareTo(orev);
        return (c > 0) || ((c == 0) && (ver > Integer.parseInt(other.substring(other.lastIndexOf('.') + 1))));
    }

    List versions() {
        List all = new ArrayList();
        File[] objects = new File(cs, "objects").listFiles();
        Arrays.sort(objects);
        for (int o = 0; o < objects.length; o++) {
            File[] branches = objects[o].listFiles();
            for (int b = 0; b < branches.length; b++) {
                all.addAll(Arrays.asList(branches[b].listFiles()));
            }
        }
        return all;
    }

    //--------------------------------------------------------------------------
    // helpers

    void error(String message) {
        responseBody.append("<error" + attr("message", message) + "/>\n");
        System.err.println("Intralink stand-in: " + message);
    }

    void write(File response) throws IOException {
        write(response, "<?xml version='1.0' encoding='UTF-8'?>\n<response>\n" + responseBody + "</response>\n");
    }

    static String attr(String name, String value) {
        if (null == value) return "";
        return " " + name + "='" + value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;") + "'";
    }

    static String attrs(Properties p) {
        StringBuffer s = new StringBuffer();
        for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (!"deps".equals(k) && !"instances".equals(k)) s.append(attr(k.startsWith("param.") ? k.substring(6) : k, p.getProperty(k)));
        }
        return s.toString();
    }

    static String params(Properties p) {
        StringBuffer s = new StringBuffer();
        for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (k.startsWith("param.")) s.append(k.substring(6)).append('=').append(p.getProperty(k)).append(' ');
        }
        return s.toString().trim();
    }

    static String name(String ref) {
        return (ref.indexOf('@') < 0) ? ref : ref.substring(0, ref.indexOf('@'));
    }

    static boolean empty(String s) {
        return (null == s) || (s.length() == 0);
    }

    static List list(String s) {
        List l = new ArrayList();
        if (empty(s)) return l;
        String[] parts = s.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) l.add(parts[i].trim());
        }
        return l;
    }

    static String join(List l) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            s.append(i == 0 ? "" : ",").append(l.get(i));
        }
        return s.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String env(String name, String value) {
        String s = System.getenv(name);
        return empty(s) ? value : s;
    }

    static Element parse(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
    }

    static Element find(Element e, String tag) {
        if (tag.equals(e.getTagName())) return e;
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    static List children(Element e) {
        List l = new ArrayList();
        for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
            if (n instanceof Element) l.add(n);
        }
        return l;
    }

    static List lines(File f) throws IOException {
        List l = new ArrayList();
        if (!f.exists()) return l;
        BufferedReader in = new BufferedReader(new FileReader(f));
        for (String line = in.readLine(); null != line; line = in.readLine()) {
            if (line.trim().length() > 0) l.add(line.trim());
        }
        in.close();
        return l;
    }

    static String read(File f) throws IOException {
        if (!f.exists()) return "";
        StringBuffer s = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(f));
        for (String line = in.readLine(); null != line; line = in.readLine()) {
            s.append(line).append('\n');
        }
        in.close();
        return s.toString();
    }

    static void write(File f, String s) throws IOException {
        f.getAbsoluteFile().getParentFile().mkdirs();
        FileWriter out = new FileWriter(f);
        out.write(s);
        out.close();
    }

    static void copy(File from, File to) throws IOException {
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) return;
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] b = new byte[8192];
        for (int n = in.read(b); n > 0; n = in.read(b)) {
            out.write(b, 0, n);
        }
        in.close();
        out.close();
    }

    static void delete(File f) {
        File[] c = f.listFiles();
        for (int i = 0; (null != c) && (i < c.length); i++) {
            delete(c[i]);
        }
        f.delete();
    }

    static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.exists()) {
            InputStream in = new FileInputStream(f);
            p.load(in);
            in.close();
        }
        return p;
    }

    static void store(Properties p, File f) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
    }

    private File cs;
    private String user = null;
    private StringBuffer responseBody = new StringBuffer();
    private static String ROOT = "Root Folder";
}
