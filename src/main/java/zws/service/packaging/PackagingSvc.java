package zws.service.packaging;

import java.io.File;
import java.net.URL;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.pkg.PackageSourceBase;
import zws.pkg.DataPackage;
import zws.service.document.DocumentSvc;
import zws.util.FileUtil;
import zws.util.Zunpack;

/**
 * A class for retrieving packages from a remote ZWS server.
 */
public class PackagingSvc {
    
    /**
     * Fetches the named package from its server as a .tar.gz beside the local package root and
     * unpacks it there; an existing tarball is reused instead of downloaded.
     */
    public static void retrievePackage(DataPackage dPkg) throws Exception{
        
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(dPkg.getName());
                
        //has the domain or server name changed?
        if (!pkg.getDomainName().equalsIgnoreCase(dPkg.getDomainName()) || !pkg.getServerName().equalsIgnoreCase(dPkg.getServerName())){
            //remove the local package dir
            pkg.clear();
        }
        
        // A leftover .tar from an earlier run is deleted before the new unpack.
        File tarFile = new File(pkg.getPackageRoot().getParentFile(), pkg.getName() + ".tar");
        if (tarFile.exists()){
            FileUtil.delete(tarFile);
        }
        
        File tarball = new File(pkg.getPackageRoot().getParentFile(), pkg.getName() + ".tar" + ".gz");
        
        //only download if the tarball does not exist in the local package dir;
        //a failed download fails unless the package is unpacked here already (by a conflict report).
        if (!tarball.exists()){
            // The lookup is outside the try, so its failure always propagates, even when the
            // package is already unpacked.
            PackagingService service = EJBLocator.findService(dPkg.getServerName());
            try{
                URL url = service.downloadPackage(pkg.getName());
                FileUtil.save(url.openStream(), tarball, true);
            }catch(Exception e){e.printStackTrace(); if (!pkg.getPackageRoot().isDirectory()) throw e;}
        }

        //unpack the tarball
        Zunpack op = new Zunpack();
        op.setWorkingDirectory(tarball.getParentFile());
        op.setTarget(pkg.getName());
        op.setDeleteTarget(true);
        op.execute();
    }
    
    /**
     * Unpack the .tar.gz files in the packaging root directory.
     * @throws Exception if an error occurs.
     */
    public static void unpackTarballs() throws Exception{
        File packageDir = new File(Properties.get(Names.PATH_PACKAGE_ROOT));
        File[] files = packageDir.listFiles();
        // listFiles gives null when the path is not a readable directory; nothing is unpacked
        // then.
        if (files == null) return;
        for (int i = 0; i < files.length; i++){
            if (files[i].isFile()){
                // Matched case-insensitively; subdirectories are skipped.
                if (files[i].getName().toLowerCase().endsWith(".tar.gz")){
                    unpackTarball(files[i]);
                }
            }
        }
    }
    
    /**
     * Unpack the .tar.gz file.
     * @param tarball The tarball to unpack.
     * @throws Exception if an error occurs.
     */
    public static void unpackTarball(File tarball) throws Exception{
        
        if (!tarball.exists()) return;
        
        String target = tarball.getName().trim();
        // The suffix is not checked here, only stripped by length. A name needs at least one
        // character before the 7-character ".tar.gz", so "a.tar.gz" (8) gives target "a".
        if (target.length() < 8) return;
        // strip the ".tar.gz" suffix
        target = target.substring(0, (target.length() - 7));
        
        Zunpack op = new Zunpack();
        op.setWorkingDirectory(tarball.getParentFile());
        op.setTarget(target);
        op.setDeleteTarget(true);
        op.execute();
    }
    
    /**
     * Download a DataPackage by name.
     * @param packageName The name of the DataPackage to download.
     */
    public static URL downloadPackage(String packageName) throws Exception{
        
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName(packageName);
        
        try{
            // If building the tarball fails, the staging directory is left in place and the
            // exception is printed and rethrown.
            URL url = DocumentSvc.downloadTarball(pkg.getPackageRoot());
        
            //remove the package from the staging area
            FileUtil.delete(pkg.getPackageRoot());
        
            return url;
        }catch(Exception e){e.printStackTrace(); throw e;}
    }
}
