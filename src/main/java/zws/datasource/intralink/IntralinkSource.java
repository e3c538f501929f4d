/*
 * Runs commonspace work through the Intralink toolkit ops, almost always inside a scratch
 * workspace made just for one call. The workspace name comes from a prefix plus getNewCount(). A
 * CreateWorkspace op makes the workspace, a CheckoutList op brings the item in, and a converter or
 * an mdimpex export may run next. A DestroyWorkspace op in a finally block removes the workspace.
 * Every op passes through run(), which binds this datasource, the authentication and the workspace
 * name, and turns any failures the op reports into an exception. Snapshots store the image they
 * make in another datasource and record that it is synchronized with the source origin.
 */
package zws.datasource.intralink;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Vector;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.DatasourceBase;
import zws.datasource.filesystem.op.DWG2PDF;
import zws.datasource.intralink.op.workspace.ASMPRT2IDF;
import zws.datasource.intralink.op.workspace.ASMPRT2IGES;
import zws.datasource.intralink.op.workspace.ASMPRT2Neutral;
import zws.datasource.intralink.op.workspace.ASMPRT2STEP;
import zws.datasource.intralink.op.workspace.CheckoutList;
import zws.datasource.intralink.op.workspace.CreateWorkspace;
import zws.datasource.intralink.op.workspace.DRW2CGM;
import zws.datasource.intralink.op.workspace.DRW2DWG;
import zws.datasource.intralink.op.workspace.DRW2DXF;
import zws.datasource.intralink.op.workspace.DRW2HPGL;
import zws.datasource.intralink.op.workspace.DRW2PS;
import zws.datasource.intralink.op.workspace.DestroyWorkspace;
import zws.datasource.intralink.op.workspace.IntralinkWorkspaceOp;
import zws.datasource.intralink.op.workspace.ProEConverter;
import zws.datasource.intralink.op.workspace.mdimpexExportList;
import zws.exception.NameNotFound;
import zws.exception.UnsupportedOperation;
import zws.origin.IntralinkOrigin;
import zws.origin.Origin;
import zws.origin.OriginBase;
import zws.search.SearchAgent;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;
import zws.service.document.DocumentSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.FileNameUtil;
import zws.util.FileUtil;

/**
 * A Pro/INTRALINK commonspace, reached through the Intralink toolkit programs
 * (in the bin path) that the ops under zws.datasource.intralink.op run; the
 * workspaces of its ops are kept in sandboxes under the LDB path.
 */
public class IntralinkSource extends DatasourceBase {

    public String getType() {
        return TYPE;
    }

    /**
     * Intralink is searched through its database (zws.datasource.intralinkSQL).
     */
    public SearchAgent materializeSearchAgent() {
        // No search agent is made here; the latest and latest-rev variants below answer null too.
        return null;
    }

    public SearchAgent materializeLatestSearchAgent() {
        return null;
    }

    public SearchAgent materializeLatestRevSearchAgent() {
        return null;
    }

    public boolean contains(String name, Authentication id) throws Exception {
        // Always throws UnsupportedOperation, naming the server and datasource as server|name.
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(name, id)");
    }

    public Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id) throws Exception {
        // Answers the given Metadata unchanged, with no lookup, whatever includeHistory is.
        return data;
    }

    /**
     * the time (in milliseconds) of a date as the toolkit writes it
     * (ex. created-on), the form the origins of this datasource keep.
     */
    public long parseDate(String date) throws ParseException {
        // Parses in the JVM's default time zone, so "2004-03-15 13:45:00" gives the milliseconds
        // of that local time. A new SimpleDateFormat is built for each call, so concurrent callers
        // share no formatter. Text that does not fit DATE_FORMAT throws ParseException.
        return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
    }

    //------------------------------------------------------------------------------
    // Conversions of a drawing checked out into a workspace

    public void convert2PS(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        // Each convert2X method passes a new drawing converter of its type to convert(); the
        // drawing must already be checked out into the workspace named.
        convert(new DRW2PS(), o, workspace, outputPath, outputName, id);
    }

    public void convert2HPGL(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        convert(new DRW2HPGL(), o, workspace, outputPath, outputName, id);
    }

    public void convert2DXF(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        convert(new DRW2DXF(), o, workspace, outputPath, outputName, id);
    }

    public void convert2CGM(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        convert(new DRW2CGM(), o, workspace, outputPath, outputName, id);
    }

    public void convert2DWG(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        convert(new DRW2DWG(), o, workspace, outputPath, outputName, id);
    }

    /**
     * exports the AutoCAD drawing from the workspace and has the AutoCAD
     * connector convert it.
     */
    public void convertDWG2PDF(Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        // The export folder is numbered with getNewCount(), the same way the workspaces are.
        File dir = getDataPath("dwg2pdf" + Names.PATH_SEPARATOR + getNewCount());
        File dwg = exportFromWorkspace(o.getName(), workspace, dir, id);
        DWG2PDF op = new DWG2PDF();
        op.setTargetAutoCADFile(dwg);
        op.setOutputDirectory(outputPath);
        op.execute();
        // The PDF is looked for under the exported file's name with its type converted to pdf.
        File pdf = new File(outputPath, FileNameUtil.convertType(dwg.getName(), "pdf"));
        // The exported drawing and its folder are removed before the result is checked, so they go
        // even when the conversion failed. File.delete removes the folder only if it is empty.
        dwg.delete();
        dir.delete();
        // If the PDF is missing, the rename is never tried. Either a missing PDF or a failed
        // rename to outputName throws.
        if (!pdf.exists() || !pdf.renameTo(new File(outputPath, outputName))) {
            throw new Exception("Conversion of " + o.getName() + " to pdf Failed");
        }
    }

    private void convert(ProEConverter op, Origin o, String workspace, String outputPath, String outputName, Authentication id) throws Exception {
        // The converter writes into outputPath under outputName and runs in the caller's
        // workspace.
        op.setComponentName(o.getName());
        op.setBinaryOutputPath(outputPath);
        op.setBinaryFilename(outputName);
        run(op, workspace, id);
    }

    private File exportFromWorkspace(String name, String workspace, File dir, Authentication id) throws Exception {
        // Builds a one-item list holding only the name, which the export op uses to pick the file.
        MetadataBase data = new MetadataBase();
        data.setName(name);
        Collection list = new Vector();
        list.add(data);
        mdimpexExportList op = new mdimpexExportList();
        op.setFileList(list);
        op.setExportDir(dir);
        run(op, workspace, id);
        // Success is judged only by the exported file being present in dir under the name asked
        // for.
        File f = new File(dir, name);
        if (!f.exists()) {
            throw new Exception("could not export " + name + " from workspace " + workspace);
        }
        return f;
    }

    /**
     * makes the image of the type (a conversion of the drawing, or an export of
     * the model) in a workspace of its own and stores it in the target datasource,
     * recording that it is synchronized with the origin.
     */
    protected void makeImageSnapshot(Origin o, String outputType, String targetDatasource, Authentication id) throws Exception {
        // Lower-casing makes "PDF" and "pdf" pick the same branch.
        String type = outputType.toLowerCase();
        String workspace = "snapshot-" + getNewCount();
        File dir = getDataPath("snapshots" + Names.PATH_SEPARATOR + workspace);
        String name = FileNameUtil.convertType(o.getName(), type);
        File image = new File(dir, name);
        // CreateWorkspace runs before the try. If it throws, nothing below runs, and neither the
        // destroy nor the folder cleanup happens.
        run(new CreateWorkspace(), workspace, id);
        try {
            // The checkout brings the required dependencies and the files, not metadata alone,
            // because the converters work on the checked-out files.
            checkout(o, workspace, REQUIRED_DEPENDENCIES, false, id);
            if ("pdf".equals(type)) {
                // A PDF is made in two steps: the drawing goes to PS under the snapshot name with
                // a ps type, then DocumentSvc turns that PS file into the PDF named name in the
                // same folder.
                convert2PS(o, workspace, dir.getPath(), FileNameUtil.convertType(name, "ps"), id);
                DocumentSvc.convertPS2PDF(dir.getPath(), FileNameUtil.convertType(name, "ps"), dir.getPath(), name, true);
            } else if ("ps".equals(type)) {
                convert2PS(o, workspace, dir.getPath(), name, id);
            } else if (type.startsWith("hpg")) {
                convert2HPGL(o, workspace, dir.getPath(), name, id);
            } else if ("dxf".equals(type)) {
                convert2DXF(o, workspace, dir.getPath(), name, id);
            } else if ("cgm".equals(type)) {
                convert2CGM(o, workspace, dir.getPath(), name, id);
            } else if ("dwg".equals(type)) {
                convert2DWG(o, workspace, dir.getPath(), name, id);
            } else {
                // Model types: iges or igs gives IGES, step or stp gives STEP, idf gives IDF. Any
                // other type, such as "xyz", falls to the neutral export.
                ProEConverter op = ("iges".equals(type) || "igs".equals(type)) ? new ASMPRT2IGES()
                    : ("step".equals(type) || "stp".equals(type)) ? new ASMPRT2STEP()
                    : ("idf".equals(type)) ? new ASMPRT2IDF() : new ASMPRT2Neutral();
                op.setComponentName(o.getName());
                run(op, workspace, id);
                // The converter's output file is exported from the workspace, then renamed to the
                // snapshot name that the upload below reads.
                exportFromWorkspace(op.getConvertedFilename(), workspace, dir, id).renameTo(image);
            }
            // The image's origin takes the target's domain, server, type and name, plus the
            // snapshot file name.
            DatasourceBase target = (DatasourceBase) DatasourceSvc.find(targetDatasource);
            OriginBase imageOrigin = new OriginBase();
            imageOrigin.setDomainName(target.getDomainName());
            imageOrigin.setServerName(target.getServerName());
            imageOrigin.setDatasourceType(target.getType());
            imageOrigin.setDatasourceName(target.getName());
            imageOrigin.setName(name);
            // Pairs the source origin with the origin that the target's storeBinary answers for
            // the stored image.
            SynchronizationSvc.record(o, target.storeBinary(imageOrigin, new FileInputStream(image), id));
        } finally {
            // Runs even when the conversion or the store fails, so the workspace and the snapshot
            // folder are always cleaned up once the workspace was made.
            run(new DestroyWorkspace(), workspace, id);
            FileUtil.delete(dir);
        }
    }

    //------------------------------------------------------------------------------
    // Items of the commonspace, through a workspace of their own

    public Metadata find(Origin o, Authentication id) throws Exception {
        String workspace = "find-" + getNewCount();
        run(new CreateWorkspace(), workspace, id);
        try {
            // Only metadata is checked out, with no dependencies, and the first result is
            // answered.
            return checkout(o, workspace, NO_DEPENDENCIES, true, id);
        } finally {
            run(new DestroyWorkspace(), workspace, id);
        }
    }

    public File exportBinary(Origin o, File outputDir, Authentication id) throws Exception {
        String workspace = "export-" + getNewCount();
        run(new CreateWorkspace(), workspace, id);
        try {
            // The file is checked out without dependencies, then exported by the origin's name
            // into outputDir.
            checkout(o, workspace, NO_DEPENDENCIES, false, id);
            return exportFromWorkspace(o.getName(), workspace, outputDir, id);
        } finally {
            run(new DestroyWorkspace(), workspace, id);
        }
    }

    public BillOfMaterials getAsStoredBill(Origin origin) throws Exception {
        return getBill(origin, true);
    }

    public BillOfMaterials getLatestBill(Origin origin) throws Exception {
        return getBill(origin, false);
    }

    /**
     * the bill of the version of the origin (as stored) or of the latest version
     * of its item, its dependencies as they were checked in with it.
     */
    public BillOfMaterials getBill(Origin origin, boolean asStored) throws Exception {
        IntralinkOrigin o = new IntralinkOrigin(origin);
        // Blanking the unique ID of the IntralinkOrigin is the only difference between the latest
        // bill and the as-stored bill.
        if (!asStored) {
            o.setUniqueID("");
        }
        String workspace = "bill-" + getNewCount();
        // The bill's workspace ops all run with a null authentication.
        run(new CreateWorkspace(), workspace, null);
        try {
            CheckoutList op = new CheckoutList();
            op.setMetadataList(metadataList(o));
            op.setMetadataOnly(true);
            // Metadata only, with dependencies shown; the bill is built from the first checkout
            // result.
            op.setShowDependencies(true);
            run(op, workspace, null);
            return new BillOfMaterials(first(op, o));
        } finally {
            run(new DestroyWorkspace(), workspace, null);
        }
    }

    private Metadata checkout(Origin o, String workspace, String dependencies, boolean metadataOnly, Authentication id) throws Exception {
        CheckoutList op = new CheckoutList();
        op.setMetadataList(metadataList(o));
        op.setDependencies(dependencies);
        op.setMetadataOnly(metadataOnly);
        run(op, workspace, id);
        return first(op, o);
    }

    private Collection metadataList(Origin o) {
        MetadataBase data = new MetadataBase();
        data.setName(o.getName());
        // An origin that is not already an IntralinkOrigin is wrapped in one before the checkout.
        data.setOrigin((o instanceof IntralinkOrigin) ? o : new IntralinkOrigin(o));
        Collection list = new Vector();
        list.add(data);
        return list;
    }

    private Metadata first(CheckoutList op, Origin o) throws Exception {
        // An empty result throws NameNotFound, naming the datasource and the origin. Otherwise
        // only the first result is used, and any others are ignored.
        if (op.getResults().isEmpty()) {
            throw new NameNotFound(getName() + ": " + o);
        }
        return (Metadata) op.getResults().iterator().next();
    }

    private void run(IntralinkWorkspaceOp op, String workspace, Authentication id) throws Exception {
        // An exception from execute() propagates as it is. Failures the op collects without
        // throwing become one exception, whose message lists them after the datasource name.
        op.setDatasource(this);
        op.setAuthentication(id);
        op.setWorkspaceName(workspace);
        op.execute();
        if (!op.getFailures().isEmpty()) {
            throw new Exception(getName() + ": " + op.getFailures());
        }
    }

    //------------------------------------------------------------------------------
    // Settings

    public String getDefaultUsername() { return defaultUsername; }
    public void setDefaultUsername(String s) { defaultUsername = s; }

    public String getDefaultPassword() { return defaultPassword; }
    public void setDefaultPassword(String s) { defaultPassword = s; }

    /**
     * the folder of the toolkit programs the ops run
     */
    public String getBinPath() { return binPath; }
    public void setBinPath(String s) { binPath = s; }

    /**
     * the toolkit's library folder, where its programs find the commonspace
     */
    public String getILLIBPath() { return ILLIBPath; }
    public void setILLIBPath(String s) { ILLIBPath = s; }

    /**
     * the script (in the bin path) that sets up the toolkit's environment
     */
    public String getEXEToolkitEnv() { return EXEToolkitEnv; }
    public void setEXEToolkitEnv(String s) { EXEToolkitEnv = s; }

    /**
     * the folder that holds the sandboxes (LDBs) of the workspaces
     */
    public String getLDBPath() {
        // With no LDB path set, the default is the working dir plus ldb plus the datasource name.
        // For a datasource named "plm" that is <working dir>/ldb/plm, joined with
        // Names.PATH_SEPARATOR.
        if (null == LDBPath) {
            return Properties.get(Names.WORKING_DIR) + Names.PATH_SEPARATOR + "ldb" + Names.PATH_SEPARATOR + getName();
        }
        return LDBPath;
    }
    public void setLDBPath(String s) { LDBPath = s; }

    private String defaultUsername = null;
    private String defaultPassword = null;
    private String binPath = null;
    private String ILLIBPath = null;
    private String EXEToolkitEnv = null;
    private String LDBPath = null;

    public static String TYPE = "Intralink";
    /**
     * The form parseDate reads, for example "2004-03-15 13:45:00", with 24-hour clock hours.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String CREATED_ON = MetadataBase.CREATED_ON;
    /**
     * The dependency settings passed to CheckoutList.setDependencies; checkout() uses the required
     * and none settings.
     */
    public static String ALL_DEPENDENCIES = "all";
    public static String REQUIRED_DEPENDENCIES = "required";
    public static String NO_DEPENDENCIES = "none";
}
