package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileFilter;

import zws.application.server.datasource.Names;
import zws.util.ZipWriter;

/**
 * The DXF export produces several dxf files
 * that are zipped into a single output file
 *
 */
public class DRW2DXF extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "dxf";
	}

	protected String getTargetOutputType()
	{
		return "DXF";
	}

	protected void finishExecution() throws Exception
	{
		FileFilter filter = new DXFFilter();
		File[] extractedFiles = this.workingDir.listFiles(filter);

		ZipWriter zip = new ZipWriter();
		zip.setZipFilename(this.workingDir + Names.PATH_SEPARATOR + "dxf.zip");
		zip.packageFiles(extractedFiles);

		// We expect it to be zipped
		File originalFile = new File(this.workingDir + Names.PATH_SEPARATOR + "dxf.zip");

		if (!originalFile.exists())
		{
			// The converted file was not generated
			// Throw an Exception
			throw new Exception("Conversion to " + getTypeExtention() + "Failed");
		}

		// Target of the converted output
		File targetOutputFile = new File(this.getBinaryOutputPath(), this.getBinaryFilename());

		// Rename this file...
		if (!originalFile.renameTo(targetOutputFile)) throw new Exception("Conversion to " + getTypeExtention() + "Failed");
	}

	public class DXFFilter implements FileFilter
	{
		public boolean accept(File file)
		{
			if (file.getName().toLowerCase().endsWith(".dxf"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
