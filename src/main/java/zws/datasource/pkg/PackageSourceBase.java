package zws.datasource.pkg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.data.Metadata;
import zws.datasource.DatasourceBase;
import zws.exception.PathDoesNotExist;
import zws.origin.Origin;
import zws.search.SearchAgent;
import zws.security.Authentication;
import zws.util.FileUtil;

/**
 * A package kept in the folder named after it under the package root
 * (path-package-root): each item's Metadata in "key.xml" (its XML form, read
 * back by MetadataHandler) and its binary in "key/name", the key being made
 * from the item's Origin. The tarball of a package is "name.tar.gz" beside
 * its folder and holds the folder.
 */
public class PackageSourceBase extends DatasourceBase implements PackageSource {

    public String getType() {
        return "package";
    }

    /**
     * a package is not searched; it is listed.
     */
    public SearchAgent materializeSearchAgent() {
        return null;
    }

    public SearchAgent materializeLatestSearchAgent() {
        return null;
    }

    public SearchAgent materializeLatestRevSearchAgent() {
        return null;
    }

    public File getPackageRoot() {
        return new File(Properties.get(Names.PATH_PACKAGE_ROOT), getName());
    }

    /**
     * removes the package's folder and all it holds.
     */
    public void clear() {
        FileUtil.delete(getPackageRoot());
    }

    public Origin storeBinary(Origin target, InputStream binary, Authentication id) throws Exception {
        FileUtil.save(binary, binaryFile(target), false);
        return target;
    }

    public void storeMetadata(Metadata data, Authentication id) throws Exception {
        File f = new File(getPackageRoot(), key(data.getOrigin()) + ".xml");
        f.getParentFile().mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + Names.NEW_LINE + data + Names.NEW_LINE);
        } finally {
            out.close();
        }
    }

    public InputStream findBinary(Origin o, Authentication id) throws Exception {
        File f = binaryFile(o);
        if (!f.exists()) {
            throw new PathDoesNotExist(f.getAbsolutePath());
        }
        return new FileInputStream(f);
    }

    public boolean containsBinary(Origin o, Authentication id) {
        return binaryFile(o).exists();
    }

    public boolean contains(String name, Authentication id) throws Exception {
        for (Iterator i = listRootComponents(id).iterator(); i.hasNext();) {
            if (name.equalsIgnoreCase(((Metadata) i.next()).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the Metadata of the package's items, with their sub-components and family instances
     */
    public Collection listComponents(Authentication id) throws Exception {
        return read(false);
    }

    /**
     * @return the Metadata of the package's items alone
     */
    public Collection listRootComponents(Authentication id) throws Exception {
        return read(true);
    }

    public Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id) {
        return data;
    }

    /**
     * packs the package's folder into the tarball "tarballName.tar.gz" (by default
     * named after the package) beside it.
     */
    public void tarball(String tarballName) throws Exception {
        File root = getPackageRoot();
        root.mkdirs();
        String tarball = ((null == tarballName) ? getName() : tarballName) + ".tar.gz";
        Process p = new ProcessBuilder(new String[] {"tar", "-czf", tarball, root.getName()})
            .directory(root.getParentFile()).inheritIO().start();
        if (0 != p.waitFor()) {
            throw new Exception("could not make the tarball " + tarball + " of " + root);
        }
    }

    private Collection read(boolean rootComponentsOnly) throws Exception {
        MetadataHandler handler = new MetadataHandler();
        handler.setReadRootComponentsOnly(rootComponentsOnly);
        File[] files = getPackageRoot().listFiles();
        for (int idx = 0; null != files && idx < files.length; idx++) {
            if (files[idx].isFile() && files[idx].getName().endsWith(".xml")) {
                SAXParserFactory.newInstance().newSAXParser().parse(files[idx], handler);
            }
        }
        return handler.getResults();
    }

    private File binaryFile(Origin o) {
        return new File(new File(getPackageRoot(), key(o)), o.getName());
    }

    /**
     * @return the key of the item of that origin within the package
     */
    private static String key(Origin o) {
        String uid = (null == o.getUniqueID()) ? "" : o.getUniqueID();
        String s = o.getDomainName() + Origin.delim + o.getServerName() + Origin.delim + o.getDatasourceName()
            + Origin.delim + uid + Origin.delim + o.getName();
        return Integer.toHexString(s.hashCode());
    }
}
