/*
 * Drives the workspace and commonspace ops of IntralinkSource one at a time against a tmp folder
 * that is emptied before each test. run binds an op to the source, and binds workspace ops to a
 * workspace name, then executes it. load imports a model written by model, and commonspace builds
 * a linked assembly and checks it in. The tests then assert on results, failures and files for
 * listing, checkout, ghosts, versions, export and import, folders, promotion, response handlers
 * read through FolderTree, Latin-1 names and failed authentication.
 */
package zws.datasource.intralink.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.workspace.Workspace;
import zws.datasource.intralink.IntralinkSource;
import zws.datasource.intralink.op.commonspace.*;
import zws.datasource.intralink.op.workspace.*;
import zws.datasource.intralink.xml.*;
import zws.folder.IntralinkFolder;
import zws.log.failure.Failure;
import zws.origin.IntralinkOrigin;
import zws.security.Authentication;
import zws.util.FileUtil;
import zws.util.RoutedEventBase;

/**
 * The Pro/INTRALINK ops run as their callers run them, on the toolkit stand-in (stubs/bin).
 */
public class IntralinkOpsTest {

    /**
     * Working root; setUp empties it before every test, so no test sees another test's workspaces
     * or commonspace.
     */
    static File tmp = new File("/tmp/zws/test-intralink");

    /**
     * A new source is configured per test and handed straight to each op by run; it is not
     * registered with DatasourceSvc.
     */
    IntralinkSource source;

    @Before
    public void setUp() throws Exception {
        FileUtil.delete(tmp);
        source = new IntralinkSource();
        source.setName("ilink");
        source.setDefaultUsername("INTRALINK");
        source.setDefaultPassword("intralink");
        source.setBinPath("stubs/bin");
        source.setILLIBPath(tmp + "/illib");
        source.setEXEToolkitEnv("env.bat");
        source.setLDBPath(tmp + "/ldb");
    }

    /**
     * Only workspace ops take the workspace name; commonspace ops are run with null, which is then
     * never read.
     */
    IntralinkOpBase run(IntralinkOpBase op, String workspace) throws Exception {
        op.setDatasource(source);
        if (op instanceof IntralinkWorkspaceOp) ((IntralinkWorkspaceOp) op).setWorkspaceName(workspace);
        op.execute();
        return op;
    }

    File model(String name, String text) throws IOException {
        File f = new File(tmp, "in/" + name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    void load(String workspace, String name, String text) throws Exception {
        Import im = new Import();
        im.setComponentPath(model(name, text).getAbsolutePath());
        run(im, workspace);
    }

    /** a commonspace holding asm.asm (parameter DESCRIPTION) that uses part.prt */
    void commonspace() throws Exception {
        run(new CreateWorkspace(), "setup");
        load("setup", "part.prt", "param DESCRIPTION=bolt\n");
        load("setup", "asm.asm", "param DESCRIPTION=frame\n");
        Link link = new Link();
        link.setParentName("asm.asm");
        link.setChildName("part.prt");
        run(link, "setup");
        run(new Checkin(), "setup");
    }

    /**
     * Maps Metadata and Workspace elements to their names and keeps any other element as it is, so
     * results compare with string lists in the order the op returned them.
     */
    static List names(Collection c) {
        List names = new ArrayList();
        for (Iterator i = c.iterator(); i.hasNext();) {
            Object o = i.next();
            names.add((o instanceof Metadata) ? ((Metadata) o).getName() : (o instanceof Workspace) ? ((Workspace) o).getName() : o);
        }
        return names;
    }

    /**
     * Builds metadata whose origin unique ID joins a leading 0 with the branch, revision and
     * version using |; e.g. asm.asm, main, A, 0 gives 0|main|A|0.
     */
    static Metadata metadata(String name, String branch, String rev, String ver) {
        IntralinkOrigin o = new IntralinkOrigin();
        o.setName(name);
        o.setUniqueID("0|" + branch + "|" + rev + "|" + ver);
        MetadataBase m = new MetadataBase();
        m.setName(name);
        m.setOrigin(o);
        return m;
    }

    @Test
    public void workspaces() throws Exception {
        run(new CreateWorkspace(), "ws1");
        load("ws1", "a.prt", "param DESCRIPTION=a\n");
        // b.prt is imported with empty text and so carries no parameters.
        load("ws1", "b.prt", "");
        assertEquals(Arrays.asList("ws1"), names(run(new ListWorkspaces(), "ws1").getResults()));
        Workspace ws = ((ReportWorkspaceStatus) run(new ReportWorkspaceStatus(), "ws1")).getWorkspace();
        assertEquals(Arrays.asList("a.prt", "b.prt"), names(ws.getContents()));
        assertEquals("new", ((Metadata) ws.getContents().iterator().next()).get("status"));
        assertEquals(Arrays.asList("a.prt", "b.prt"), names(run(new ListWorkspaceContents(), "ws1").getResults()));
        FindInWorkspace find = new FindInWorkspace();
        // The pattern A* finds a.prt, whose DESCRIPTION is a, so the name match ignores case.
        find.setComponentName("A*");
        assertEquals("a", ((Metadata) ((FindInWorkspace) run(find, "ws1")).getResult()).get("DESCRIPTION"));
        RemoveFromWorkspace remove = new RemoveFromWorkspace();
        remove.setComponentName("a.prt");
        assertEquals("a.prt", ((Metadata) ((RemoveFromWorkspace) run(remove, "ws1")).getResult()).getName());
        assertEquals(Arrays.asList("b.prt"), names(run(new ListWorkspaceContents(), "ws1").getResults()));
        run(new DestroyWorkspace(), "ws1");
        // Destroying a shared workspace removes its folder under ldb.
        assertFalse(new File(tmp, "ldb/ws1").exists());

        // personal workspaces share the user's sandbox: destroying one keeps the others
        for (int i = 1; i <= 2; i++) {
            CreateWorkspace create = new CreateWorkspace();
            create.setUsePersonalWorkspace(true);
            run(create, "mine" + i);
        }
        DestroyWorkspace destroy = new DestroyWorkspace();
        destroy.setUsePersonalWorkspace(true);
        run(destroy, "mine1");
        ListWorkspaces mine = new ListWorkspaces();
        mine.setUsePersonalWorkspace(true);
        // Only mine2 is listed, so destroying mine1 left the other personal workspace in place.
        assertEquals(Arrays.asList("mine2"), names(run(mine, "mine2").getResults()));
    }

    @Test
    public void moves() throws Exception {
        commonspace();
        run(new CreateWorkspace(), "ws2");
        CheckoutList checkout = new CheckoutList();
        // Checks out asm.asm at branch main, revision A, version 0; showing dependencies puts
        // part.prt among the result's subcomponents, and both items land in ws2.
        checkout.setMetadataList(Arrays.asList(new Metadata[] { metadata("asm.asm", "main", "A", "0") }));
        checkout.setShowDependencies(true);
        Metadata asm = (Metadata) run(checkout, "ws2").getResults().iterator().next();
        assertEquals("frame", asm.get("DESCRIPTION"));
        assertEquals("A", ((IntralinkOrigin) asm.getOrigin()).getRevision());
        assertEquals("part.prt", ((Metadata) asm.getSubComponents().iterator().next()).getName());
        assertEquals(Arrays.asList("asm.asm", "part.prt"), names(run(new ListWorkspaceContents(), "ws2").getResults()));

        run(new CreateWorkspace(), "ws3");
        // The same CheckoutList is reused with NO_DEPENDENCIES, so only asm.asm is copied into
        // ws3.
        checkout.setDependencies(IntralinkSource.NO_DEPENDENCIES);
        run(checkout, "ws3");
        assertEquals(Arrays.asList("asm.asm"), names(run(new ListWorkspaceContents(), "ws3").getResults()));
        // part.prt is a ghost of ws3: held, it is reported among the workspace's items
        run(new HoldGhosts(), "ws3");
        // Index 1 is the second reported item, the held part.prt that follows asm.asm.
        assertEquals("ghost", ((Metadata) ((ReportWorkspaceStatus) run(new ReportWorkspaceStatus(), "ws3")).getWorkspace().getContents().toArray()[1]).get("status"));

        // a second check-in of a modified item makes its next version
        load("ws2", "part.prt", "param DESCRIPTION=long bolt\n");
        run(new Checkin(), "ws2");
        Metadata part = (Metadata) ((FindInWorkspace) run(find("part.prt"), "ws2")).getResult();
        assertEquals("1", ((IntralinkOrigin) part.getOrigin()).getVersion());

        mdimpexExportList export = new mdimpexExportList();
        export.setFileList(Arrays.asList(new Metadata[] { asm }));
        // ALL_DEPENDENCIES writes part.prt next to asm.asm in tmp/out.
        export.setDependencies(IntralinkSource.ALL_DEPENDENCIES);
        export.setExportDir(new File(tmp, "out"));
        run(export, "ws2");
        assertEquals(Arrays.asList("asm.asm", "part.prt"), Arrays.asList(new File(tmp, "out").list()).subList(0, 2));

        run(new CreateWorkspace(), "ws4");
        mdimpexImportList in = new mdimpexImportList();
        // Imports the exported assembly with its dependencies, then a family-table generic whose
        // instance lines add bolt_m6 and bolt_m8 as items of their own.
        in.setFileList(Arrays.asList(new File[] { new File(tmp, "out/asm.asm") }));
        in.setDependencies(IntralinkSource.ALL_DEPENDENCIES);
        run(in, "ws4");
        mdimpexImportListFamilyTable ft = new mdimpexImportListFamilyTable();
        ft.setFileList(Arrays.asList(new File[] { model("bolt.prt", "instance bolt_m6\ninstance bolt_m8\n") }));
        run(ft, "ws4");
        assertEquals(Arrays.asList("asm.asm", "bolt.prt", "bolt_m6", "bolt_m8", "part.prt"), names(run(new ListWorkspaceContents(), "ws4").getResults()));
    }

    FindInWorkspace find(String name) {
        FindInWorkspace find = new FindInWorkspace();
        find.setComponentName(name);
        return find;
    }

    /**
     * Builds a promotion of the named generic to the given release level; callers run it without a
     * workspace.
     */
    PromoteInstance promote(String name, String level) {
        PromoteInstance promote = new PromoteInstance();
        promote.setGenericName(name);
        promote.setPromoteTo(level);
        return promote;
    }

    @Test
    public void commonspaceOps() throws Exception {
        commonspace();
        CreateFolder folder = new CreateFolder();
        folder.setName("parts");
        folder.setParent("Root Folder");
        // The folder is created under Root Folder, and the tree then reports its path as the
        // parent and the name joined by /.
        run(folder, null);
        FolderTree tree = (FolderTree) run(new FolderTree(), null);
        // The root folder is read from the handler the op filled, not from the op's results.
        IntralinkFolder root = ((FolderTreeHandler) tree.handler).getRootFolder();
        assertEquals("Root Folder/parts", ((IntralinkFolder) root.getSubFolders().iterator().next()).getPath());

        // promotion of asm.asm (with its required part.prt), then demotion of the part alone
        assertEquals(Arrays.asList("asm.asm", "part.prt"), names(run(promote("asm.asm", "Review"), null).getResults()));
        // The promotion above returned asm.asm and part.prt, the assembly taking its required part
        // along; NO_DEPENDENCIES here demotes part.prt alone back to Design.
        DemoteInstance demote = new DemoteInstance();
        demote.setGenericName("part.prt");
        demote.setDemoteTo("Design");
        demote.setDependencies(IntralinkSource.NO_DEPENDENCIES);
        assertEquals("Design", ((Metadata) run(demote, null).getResults().iterator().next()).get("release-level"));

        PromoteFormSearch search = new PromoteFormSearch();
        // The answer depends on each item's current level: both items can still go to Released,
        // while only part.prt, back in Design, can go to Review.
        search.setDatedAfter("2000-01-01");
        search.setPromoteToLevel("Released");
        assertEquals(Arrays.asList("asm.asm", "part.prt"), names(run(search, null).getResults()));
        search.setPromoteToLevel("Review");
        assertEquals(Arrays.asList("part.prt"), names(run(search, null).getResults()));

        // The attribute list includes DESCRIPTION, the parameter that both loaded models carry.
        assertTrue(run(new ListAttributes(), null).getResults().contains("DESCRIPTION"));

        // a lock, a refusal: logged as the failures they name, nothing promoted
        FileUtil.save(new java.io.ByteArrayInputStream("part.prt=somebody\n".getBytes()), new File(tmp, "illib/commonspace/locks.properties"), true);
        FileUtil.save(new java.io.ByteArrayInputStream("Released=somebody\n".getBytes()), new File(tmp, "illib/commonspace/authorizations.properties"), true);
        IntralinkOpBase locked = run(promote("part.prt", "Review"), null);
        assertEquals("lock.detected", ((Failure) locked.getFailures().iterator().next()).getMessageKey());
        IntralinkOpBase refused = run(promote("asm.asm", "Released"), null);
        assertEquals("not.authorized", ((Failure) refused.getFailures().iterator().next()).getMessageKey());
        // A refused promotion yields no results and records only its failure.
        assertTrue(refused.getResults().isEmpty());
    }

    /** an op for the responses no op of the first commit reads */
    static class FolderTree extends IntralinkRepositoryOp {
        /**
         * Element name written as the request; tests replace it to send other requests through the
         * same op.
         */
        String tag = "list-folders";
        /**
         * Optional name parameter; it stays null for the folder listing.
         */
        String name = null;
        /**
         * Parses the response; the tests replace it so that one op class can read folders,
         * dependencies or events.
         */
        IntralinkResultHandler handler = new FolderTreeHandler();

        public IntralinkResultHandler getXMLResultHandler() { return handler; }

        protected void writeRepositoryInstruction() throws IOException {
            // Writes one element carrying the tag and its name parameter between openTag and
            // closeTag.
            openTag(tag);
            writeParameter("name", name);
            closeTag();
        }
    }

    @Test
    public void handlersOfOtherResponses() throws Exception {
        commonspace();
        FolderTree deps = new FolderTree();
        deps.tag = "get-dependencies";
        deps.name = "asm.asm";
        // The get-dependencies request of asm.asm is read by GetDependenciesHandler, whose first
        // result is part.prt.
        deps.handler = new GetDependenciesHandler();
        Metadata part = (Metadata) run(deps, null).getResults().iterator().next();
        assertEquals("part.prt", part.getName());
        // the origin holds the created-on the handler read
        IntralinkOrigin o = (IntralinkOrigin) part.getOrigin();
        // The origin's created-on must equal String.valueOf of whatever parseDate returns for the
        // CREATED_ON value the handler stored in the metadata.
        assertEquals(String.valueOf(source.parseDate(part.get(IntralinkSource.CREATED_ON))), o.getCreatedOn());

        FolderTree events = new FolderTree();
        events.tag = "list-events";
        events.handler = new ListEventsHandler();
        // The first event listed is the check-in done by commonspace, and part.prt is its first
        // metadata.
        RoutedEventBase checkin = (RoutedEventBase) run(events, null).getResults().iterator().next();
        assertEquals("checkin", checkin.getType());
        assertEquals("part.prt", ((Metadata) checkin.getMetadata().iterator().next()).getName());
    }

    /** the instruction files are latin1, as they declare: names beyond ASCII reach the toolkit as they are */
    @Test
    public void latin1Names() throws Exception {
        run(new CreateWorkspace(), "w\u00e4");
        load("w\u00e4", "l\u00e4ufer.prt", "");
        assertEquals(Arrays.asList("l\u00e4ufer.prt"), names(run(new ListWorkspaceContents(), "w\u00e4").getResults()));
        CreateFolder folder = new CreateFolder();
        folder.setName("Pr\u00fcfung");
        folder.setParent("Root Folder");
        run(folder, null);
        IntralinkFolder root = ((FolderTreeHandler) ((FolderTree) run(new FolderTree(), null)).handler).getRootFolder();
        assertEquals("Root Folder/Pr\u00fcfung", ((IntralinkFolder) root.getSubFolders().iterator().next()).getPath());
    }

    @Test
    public void folderEvent() throws Exception {
        CreateFolder folder = new CreateFolder();
        folder.setName("parts");
        folder.setParent("Root Folder");
        // No check-in precedes it here, so creating the folder gives the first event, whose
        // metadata is named after the folder.
        run(folder, null);
        FolderTree events = new FolderTree();
        events.tag = "list-events";
        events.handler = new ListEventsHandler();
        RoutedEventBase created = (RoutedEventBase) run(events, null).getResults().iterator().next();
        assertEquals("parts", ((Metadata) created.getMetadata().iterator().next()).getName());
    }

    @Test
    public void failedAuthentication() throws Exception {
        run(new CreateWorkspace(), "ws5");
        Authentication wrong = new Authentication("INTRALINK", "wrong");
        IntralinkOpBase[] ops = { new ListWorkspaceContents(), new ListAttributes(), promote("x.prt", "Review") };
        for (int i = 0; i < ops.length; i++) {
            // Each op gets a wrong password; the failure is recorded on the op rather than thrown,
            // for a workspace op, a commonspace query and a promotion alike.
            ops[i].setAuthentication(wrong);
            run(ops[i], "ws5");
            assertEquals("err.invalid.authentication", ((Failure) ops[i].getFailures().iterator().next()).getMessageKey());
        }
    }
}
