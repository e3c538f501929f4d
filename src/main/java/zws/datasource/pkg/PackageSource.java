package zws.datasource.pkg;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import zws.datasource.Datasource;
import zws.origin.Origin;
import zws.security.Authentication;

/**
 * A package of data: the binaries and the Metadata of the items a datasource
 * exported, kept in a folder under the package root, from which another
 * datasource imports them.
 */
public interface PackageSource extends Datasource {

    public File getPackageRoot();

    public Collection listComponents(Authentication id) throws Exception;

    public Collection listRootComponents(Authentication id) throws Exception;

    public InputStream findBinary(Origin o, Authentication id) throws Exception;
}
