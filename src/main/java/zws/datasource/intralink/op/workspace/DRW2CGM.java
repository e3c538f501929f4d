/*
 * Converts a drawing to CGM through ProEConverter but replaces its finishExecution. Every .cgm
 * file in the working directory is zipped into cgm.zip, which is then moved to the output path
 * under the output file name. A missing zip or a failed move ends in an exception.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileFilter;

import zws.application.server.datasource.Names;
import zws.util.ZipWriter;

/**
 * The CGM export produces a cgm file for each sheet,
 * zipped into a single output file (as DRW2DXF does)
 *
 */
public class DRW2CGM extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "cgm";
	}

	protected String getTargetOutputType()
	{
		return "CGM";
	}

	protected void finishExecution() throws Exception
	{
		File[] extractedFiles = this.workingDir.listFiles(new FileFilter() {
			// Compares in lower case, so X.CGM and x.cgm are both zipped.
			public boolean accept(File file) { return file.getName().toLowerCase().endsWith(".cgm"); }
		});

		ZipWriter zip = new ZipWriter();
		zip.setZipFilename(this.workingDir + Names.PATH_SEPARATOR + "cgm.zip");
		zip.packageFiles(extractedFiles);

		File originalFile = new File(this.workingDir + Names.PATH_SEPARATOR + "cgm.zip");
		File targetOutputFile = new File(this.getBinaryOutputPath(), this.getBinaryFilename());

		// File.renameTo reports failure by returning false rather than throwing, hence the
		// explicit exception.
		if (!originalFile.exists() || !originalFile.renameTo(targetOutputFile))
		{
			throw new Exception("Conversion to " + getTypeExtention() + "Failed");
		}
	}
}
