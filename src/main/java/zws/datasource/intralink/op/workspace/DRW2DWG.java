/*
 * Converts a drawing to DWG through ProEConverter but replaces its finishExecution. Every .dwg
 * file in the working directory is zipped into dwg.zip, which is then moved to the output path
 * under the output file name. A missing zip or a failed move ends in an exception.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileFilter;

import zws.application.server.datasource.Names;
import zws.util.ZipWriter;

/**
 * The DWG export produces a dwg file for each sheet,
 * zipped into a single output file (as DRW2DXF does)
 *
 */
public class DRW2DWG extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "dwg";
	}

	protected String getTargetOutputType()
	{
		return "DWG";
	}

	protected void finishExecution() throws Exception
	{
		File[] extractedFiles = this.workingDir.listFiles(new FileFilter() {
			// Compares in lower case, so X.DWG and x.dwg are both zipped.
			public boolean accept(File file) { return file.getName().toLowerCase().endsWith(".dwg"); }
		});

		ZipWriter zip = new ZipWriter();
		zip.setZipFilename(this.workingDir + Names.PATH_SEPARATOR + "dwg.zip");
		zip.packageFiles(extractedFiles);

		File originalFile = new File(this.workingDir + Names.PATH_SEPARATOR + "dwg.zip");
		File targetOutputFile = new File(this.getBinaryOutputPath(), this.getBinaryFilename());

		// File.renameTo reports failure by returning false rather than throwing, hence the
		// explicit exception.
		if (!originalFile.exists() || !originalFile.renameTo(targetOutputFile))
		{
			throw new Exception("Conversion to " + getTypeExtention() + "Failed");
		}
	}
}
