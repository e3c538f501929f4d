/*
 * Publishes document binaries for download and drives drawing conversions. Each download method
 * takes a new number from the shared counter, prepares a fresh "file_N" folder under the
 * configured repository, places one file there and returns a URL made of the configured protocol,
 * server IP, port and path plus that folder and the encoded file name. saveBinaryFile and
 * getBinaryFiles work as a pair keyed by a caller string: the first collects fetched binaries into
 * a temp folder named by the key, the second moves or zips that folder's contents into a download
 * folder. The conversion methods look up the origin's datasource, cast it to IntralinkSource and
 * delegate, while the PS and PDF helpers configure converter objects and run them.
 */
package zws.service.document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import zws.Downloader;
import zws.Server;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.converter.PS2PDF;
import zws.converter.StampPDF;
import zws.datasource.Datasource;
import zws.datasource.intralink.IntralinkSource;
import zws.exception.DuplicateName;
import zws.exception.PathDoesNotExist;
import zws.origin.Origin;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;
import zws.util.DeleteFile;
import zws.util.FileNameUtil;
import zws.util.ZipWriter;

public class DocumentSvc
{
	/**
	 * Held only in memory, so numbering starts again at 1 each time the class is loaded and a
	 * file_N folder from an earlier run may still exist; every download method deletes such a
	 * leftover before reuse.
	 */
	private static long count = 0;
	/**
	 * Synchronized pre-increment, so concurrent callers get distinct values 1, 2, 3 and never
	 * share a folder name.
	 */
	private static synchronized long getNewCount() { return ++count; }
	
	public static void print( Origin o, String printerName, int quantity ) throws Exception
	{
	}
	
	/**
	 * Expects a finished archive named after the source plus ".tar.gz" beside it, e.g. /data/part
	 * gives /data/part.tar.gz. The archive is moved rather than copied, so it is gone from its
	 * first location afterwards.
	 */
	public static URL downloadTarball( File sourcePath ) throws Exception
	{
		URL url = null;
		
		// create temp download directory with unique name
		String tempDirName = new StringBuffer()
			.append("file_")
			.append( getNewCount() )
			.toString();
			
		File tempDownloadDir = new File (
			new StringBuffer()
			.append( repository )
			.append( Names.PATH_SEPARATOR )
			.append( tempDirName )
			.toString() );
			
		// Removes the folder with its contents so files from an earlier run are not served under
		// the new URL.
		if (tempDownloadDir.exists())
		{
			DeleteFile cleaner = new DeleteFile();
			cleaner.setFile( tempDownloadDir );
			cleaner.setDeleteIfNotEmpty( true );
			cleaner.execute();
		}
		
		createDirectory( tempDownloadDir );
		
		// locate the existing tarball next to the source path
		File tarball = new File( sourcePath.getParentFile(), new StringBuffer().append( sourcePath.getName() ).append( ".tar.gz" ).toString() );
		
		// Checked after the folder is created, so a missing archive leaves an empty file_N folder
		// behind.
		if (!tarball.exists())
			throw new PathDoesNotExist( tarball.getAbsolutePath() );
		
		// calculate filename for download
		String filename = URLEncoder.encode( tarball.getName(), "UTF-8" ).replace( "+", "%20" );
		File binary = new File( tempDownloadDir, tarball.getName() );
		
		java.nio.file.Files.move( tarball.toPath(), binary.toPath() );
		
		// create URL to binary
		url = new URL( new StringBuffer()
			.append( protocol )
			.append( "://" )
			.append( Server.getIPAddress() )
			.append( ":" )
			.append( port )
			.append( "/" )
			.append( path )
			.append( "/" )
			.append( tempDirName )
			.append( "/" )
			.append( filename )
			.toString() );
		
		return url;
	}

	/**
	 * The zip is written under the source's own name with no extension added, so a folder
	 * "drawings" yields a zip file named "drawings".
	 */
	public static URL zipForDownloading( File sourcePath ) throws Exception
	{
		URL url = null;
		
		// create temp download directory with unique name
		String tempDirName = new StringBuffer()
			.append("file_")
			.append( getNewCount() )
			.toString();
			
		File tempDownloadDir = new File
		(
			new StringBuffer()
			.append( repository )
			.append( Names.PATH_SEPARATOR )
			.append( tempDirName )
			.toString()
		);
			
		if (tempDownloadDir.exists())
		{
			DeleteFile cleaner = new DeleteFile();
			cleaner.setFile( tempDownloadDir );
			cleaner.setDeleteIfNotEmpty( true );
			cleaner.execute();
		}
		
		createDirectory( tempDownloadDir );
		
		// compress the thing and move to new path
		
		// calculate filename for download
		String filename = URLEncoder.encode( sourcePath.getName(), "UTF-8" ).replace( "+", "%20" );
		File binary = new File( tempDownloadDir, sourcePath.getName() );
		
		// Both the target path and the source must be set before execute runs.
		ZipWriter zipper = new ZipWriter();
		zipper.setZipFilename( binary.getAbsolutePath() );
		zipper.setSource( sourcePath );
		zipper.execute();
		
		// create URL to binary
		url = new URL( new StringBuffer()
			.append( protocol )
			.append( "://" )
			.append( Server.getIPAddress() )
			.append( ":" )
			.append( port )
			.append( "/" )
			.append( path )
			.append( "/" )
			.append( tempDirName )
			.append( "/" )
			.append( filename )
			.toString() );
		
		return url;
	}
	
	/**
	 * Exports the origin's binary straight into a fresh download folder, so each call publishes
	 * its own copy.
	 */
	public static URL getURL( Origin origin ) throws Exception
	{
		URL url = null;
		Datasource datasource = DatasourceSvc.find( origin.getDatasourceName() );

		// create temp download directory with unique name
		String tempDirName = new StringBuffer()
			.append("file_")
			.append( getNewCount() )
			.toString();
			
		File tempDownloadDir = new File (
			new StringBuffer()
			.append( repository )
			.append( Names.PATH_SEPARATOR )
			.append( tempDirName )
			.toString() );
			
		if (tempDownloadDir.exists())
		{
			DeleteFile cleaner = new DeleteFile();
			cleaner.setFile( tempDownloadDir );
			cleaner.setDeleteIfNotEmpty( true );
			cleaner.execute();
		}
		
		createDirectory( tempDownloadDir );

		// retrieve binary file
		File binary;
		
		try
		{
			// Failures are printed and rethrown unchanged, so callers still see the original
			// exception; the new folder stays in place.
			binary = datasource.exportBinary( origin, tempDownloadDir, null );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			throw e;
		}
		
		// strip illegal characters (space) from filename in-place
		String filename = binary.getName().replaceAll( " ", "-" );
		
		if (!filename.equals( binary.getName() ))
		{
			File f = binary;
			binary = new File( f.getParentFile(), filename );
			f.renameTo( binary );
		}
		
		// create URL to binary
		url = new URL( new StringBuffer()
			.append( protocol )
			.append( "://" )
			.append( Server.getIPAddress() )
			.append( ":" )
			.append( port )
			.append( "/" )
			.append( path )
			.append( "/" )
			.append( tempDirName )
			.append( "/" )
			.append( URLEncoder.encode( filename, "UTF-8" ) )
			.toString() );
		
		return url;
	}
	
	/**
	 * Both arguments are required. Repeated calls with the same key add files to the same temp
	 * folder, and a second file with the same name fails with DuplicateName from save.
	 */
	public static void saveBinaryFile( Origin origin, String key ) throws Exception
	{
		URL url = null;
		
		// validate input arguments
		if (null == origin)
			throw new NullPointerException( "origin is null" );
		
		if (null == key)
			throw new NullPointerException( "key is null" );
		
		// create expected temp directory for binary
		File tempDir = new File( getTempDirName( key ) );
		createDirectory( tempDir );
		
		// get URL to binary from file server
		url = Downloader.getURL( origin );
		
		// copy binary into temp directory
		String urlString = url.toString();
		// Takes the last URL segment and decodes it, e.g. ".../file_3/A%20B.drw" gives "A B.drw".
		String filename = URLDecoder.decode( urlString.substring( urlString.lastIndexOf("/") + 1 ), "UTF-8" );
		
		save( url.openStream(), tempDir.getAbsolutePath(), filename );
	}
	
	/**
	 * The key folder must already exist, normally from saveBinaryFile; otherwise listFiles returns
	 * null and the length check throws a NullPointerException.
	 */
	public static URL getBinaryFiles( String key ) throws Exception
	{
		File binary = null;
		String filename = null;
		
		File inputDir = new File( getTempDirName( key ) );
		
		// create temp download directory with unique name
		String tempDirName = new StringBuffer().append("file_").append( getNewCount() ).toString();

		File tempDownloadDir = new File (
			new StringBuffer()
			.append( repository )
			.append( Names.PATH_SEPARATOR )
			.append( tempDirName )
			.toString() );
			
		if (!tempDownloadDir.exists())
			tempDownloadDir.mkdir();

		// if more than one file, zip it up and move to temp dir
		if (1 == inputDir.listFiles().length)
		{
			binary = new File( tempDownloadDir.getAbsolutePath(), inputDir.listFiles()[0].getName() );
			inputDir.listFiles()[0].renameTo( binary );
			// The key folder is empty after the move, so it can be deleted; in the zip branch it
			// stays.
			inputDir.delete();
		}
		else
		{
			// Draws a second counter value, so folder file_8 may hold binary-9.zip.
			binary = new File( tempDownloadDir.getAbsolutePath(), new StringBuffer().append("binary-").append( getNewCount() ).append(".zip").toString() );
			ZipWriter zip = new ZipWriter();
			zip.setSource( inputDir );
			zip.setZipFilename( binary.getAbsolutePath() );
			zip.execute();
		}
		
		// calculate download filename
		filename = URLEncoder.encode( binary.getName(), "UTF-8" );
		
		// create URL to binary
		URL url = new URL( new StringBuffer()
			.append( protocol )
			.append( "://" )
			.append( Server.getIPAddress() )
			.append( ":" )
			.append( port )
			.append( "/" )
			.append( path )
			.append( "/" )
			.append( tempDirName )
			.append( "/" )
			.append( filename )
			.toString() );
		
		return url;
	}
	
	// HELPERS
	
	private static String getTempDirName( String key )
	{
		String base = new StringBuffer()
			.append( tempDir )
			.append( Names.PATH_SEPARATOR )
			.toString();
		
		String name = new StringBuffer()
			.append( base )
			.append( key )
			.toString();
		
		try
		{
			String basePath = new File( base ).getCanonicalPath();
			
			// Canonical paths drop the trailing separator; adding it back keeps a sibling such as
			// /tmp/zws2 from passing the prefix test against /tmp/zws.
			if (!basePath.endsWith( File.separator ))
				basePath = basePath + File.separator;
			
			if (!new File( name ).getCanonicalPath().startsWith( basePath ))
				throw new IllegalArgumentException( "key is not a valid temp directory name: " + key );
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException( "key is not a valid temp directory name: " + key );
		}
		
		return name;
	}
	
	/**
	 * Synchronized on the class, so concurrent creators don't interleave the exists check and
	 * mkdirs; mkdirs also creates missing parents.
	 */
	private static synchronized void createDirectory( File dir )
	{
		if (!dir.exists())
			dir.mkdirs();
	}
	
	/**
	 * Refuses to overwrite an existing file. The finally block closes the input stream and any
	 * opened output on every path, including the DuplicateName case.
	 */
	private static void save( InputStream binary, String directory, String filename ) throws IOException, DuplicateName
	{
		File f = new File( directory, filename );
		FileOutputStream downloadFile = null;
		
		try
		{
			if (f.exists())
				throw new DuplicateName( new StringBuffer().append( "File already exists: " ).append( filename ).toString() );
			
			downloadFile = new FileOutputStream( f );
			
			// Copies one unbuffered byte at a time until read returns -1; an empty stream closes
			// the output at once and leaves a zero-length file.
			int b = binary.read();
			
			if (-1 == b)
			{
				downloadFile.close();
			}
			
			while (b > -1)
			{
				downloadFile.write( b );
				b = binary.read();
			}
			
			while (!f.exists())
				;
		}
		catch (IOException io)
		{
			// throw file write error
			throw io;
		}
		finally
		{
			binary.close(); // close the input stream!
			if (null != downloadFile)
				downloadFile.close();
		}
	}
	
	private File extractBinary( Origin origin, File directory ) throws Exception
	{
		Datasource datasource = DatasourceSvc.find( origin.getDatasourceName() );
		return datasource.exportBinary( origin, directory, null );
	}
	
	// INTRALINK SPECIFIC CONVERSIONS
	
	public static void convertDRW2PDF( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		// This cast, like the one in each conversion below, throws ClassCastException when the
		// named datasource is not an IntralinkSource.
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		
		String psName = FileNameUtil.convertType( outputName, "ps" );
		
		datasource.convert2PS( origin, workspace, outputPath, psName, id );
		
		convertPS2PDF( outputPath, psName, outputPath, outputName, true );
	}
	
	public static void convertDRW2PS( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convert2PS( origin, workspace, outputPath, outputName, id );
	}

	public static void convertDRW2DWG( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		String name = outputName;
		
		// Appends ".zip" unless the name already ends with it in any case, e.g. "plan" becomes
		// "plan.zip" while "PLAN.ZIP" stays; the CGM and DXF conversions apply the same rule.
		if (!name.toLowerCase().endsWith(".zip"))
			name = new StringBuffer().append( name ).append(".zip").toString();
		
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convert2DWG( origin, workspace, outputPath, name, id );
	}

	public static void convertDRW2HPGL( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convert2HPGL( origin, workspace, outputPath, outputName, id );
	}

	public static void convertDRW2CGM( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		String name = outputName;
		
		if (!name.toLowerCase().endsWith(".zip"))
			name = new StringBuffer().append( name ).append(".zip").toString();
		
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convert2CGM( origin, workspace, outputPath, name, id );
	}

	public static void convertDRW2DXF( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		String name = outputName;
		
		if (!name.toLowerCase().endsWith(".zip"))
			name = new StringBuffer().append( name ).append(".zip").toString();
		
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convert2DXF( origin, workspace, outputPath, name, id );
	}
	
	public static void convertDWG2PDF( Origin origin, String workspace, String outputPath, String outputName, Authentication id ) throws Exception
	{
		IntralinkSource datasource = (IntralinkSource) DatasourceSvc.find( origin.getDatasourceName() );
		datasource.convertDWG2PDF( origin, workspace, outputPath, outputName, id );
	}
	
	// CONVERTERS
	
	public static void convertPS2PDF( String path, String name, String outputPath, String outputName, boolean removeInput ) throws Exception
	{
		// Input and output paths are joined with Names.PATH_SEPARATOR, so path and outputPath
		// should not end with a separator.
		PS2PDF converter = new PS2PDF();
		
		converter.setInputFilename( new StringBuffer().append( path ).append( Names.PATH_SEPARATOR ).append( name ).toString() );
		converter.setOutputFilename( new StringBuffer().append( outputPath ).append( Names.PATH_SEPARATOR ).append( outputName ).toString() );
		converter.setRemoveInput( removeInput );
		
		converter.execute();
	}
	
	/**
	 * Sets every stamp option explicitly; the two-argument overload below sets only the file and
	 * text.
	 */
	public static void stampPDF( String path, String name, String text, int fontSize, String color, int xPosition, int yPosition, int angle, int opacity ) throws Exception
	{
		StampPDF stamp = new StampPDF();
		stamp.setSourceFilePath( new StringBuffer().append( path ).append( Names.PATH_SEPARATOR ).append( name ).toString() );
		stamp.setText( text );
		stamp.setXPosition( xPosition );
		stamp.setYPosition( yPosition );
		stamp.setFontSize( fontSize );
		stamp.setColor( color );
		stamp.setAngle( angle );
		stamp.setOpacity( opacity );
		stamp.execute();
	}
	
	public static void stampPDF( File pdf, String text ) throws Exception
	{
		StampPDF stamp = new StampPDF();
		stamp.setSourceFilePath( pdf.getAbsolutePath() );
		stamp.setText( text );
		stamp.execute();
	}
	
	// static properties (loaded from property file)
	
	private static String repository = Properties.get( Names.DOWNLOAD_REPOSITORY );
	/**
	 * These settings are read once, when the class initializes, and stay fixed for the life of the
	 * process.
	 */
	private static String tempDir = Properties.get( Properties.tempDirectory );
	private static String protocol = Properties.get( Names.DOWNLOAD_SERVER_PROTOCOL );
	private static String port = Properties.get( Names.DOWNLOAD_SERVER_PORT );
	private static String path = Properties.get( Names.DOWNLOAD_SERVER_PATH );
}
