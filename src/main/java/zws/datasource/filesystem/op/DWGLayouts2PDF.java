/*
 * Exports the layouts of one AutoCAD drawing to PDFs through "dwgLayouts2pdf.bat". The drawing is
 * copied into the working directory and the script is given that directory. Afterwards every .pdf
 * found there is moved into outputDirectory and stored, so the op's results are the moved PDF
 * files.
 */
package zws.datasource.filesystem.op;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.data.filter.file.SimpleFileFilter;
import zws.datasource.filesystem.xml.FileSystemResultHandler;
import zws.util.ExecShell;
import zws.util.FileUtil;

public class DWGLayouts2PDF extends FileSystemOpBase {
	protected String getEXEName() { return "dwgLayouts2pdf.bat"; }

	protected String getConnectorPath() {
		return Properties.get(Names.ENV_DIR) +
			Names.PATH_SEPARATOR + "autocad" +
			Names.PATH_SEPARATOR + "bin" +
			Names.PATH_SEPARATOR + "connector";
	}

	public FileSystemResultHandler getXMLResultHandler() { return null; }

	public void setSourceAutoCADFile(String path) { sourceAutoCADFile = new File(path); }
	public void setSourceAutoCADFile(File f) { sourceAutoCADFile = f; }
	public File getSourceAutoCADFile() { return sourceAutoCADFile; }
	public void setOutputDirectory(File f) { outputDirectory = f; } // the PDFs are moved there: the working directory is deleted
	protected void setArguments(ExecShell shell) {
		// The script receives the working directory, and the PDFs are collected from that same
		// directory in finishExecution.
		shell.addCommandLineArgument(workingDir.getAbsolutePath(), false);
	}
	protected void initExecution() throws Exception {
		File f = new File(workingDir, sourceAutoCADFile.getName());
		FileUtil.copy(sourceAutoCADFile, f);
	}
	protected void finishExecution() throws Exception {
		File f = new File(workingDir, sourceAutoCADFile.getName());
		if ( f.exists() ) { f.delete(); }

		SimpleFileFilter filter = new SimpleFileFilter();
		filter.includeFileType("pdf");
		filter.setIncludeAllFileNames(true);
		File[] pdfs = workingDir.listFiles(filter);

		// Storage is replaced with an empty list, so the results hold only this run's PDFs; a run
		// that produces none leaves an empty list.
		resetStorage();
		initializeStorage(new Vector());
		for (int idx = 0; idx < pdfs.length; idx++) {
			File out = new File(outputDirectory, pdfs[idx].getName());
			// An existing PDF of the same name in outputDirectory is replaced. The File that is
			// stored is the moved location, not the working-directory path.
			Files.move(pdfs[idx].toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			store(out);
		}
	}

	private File sourceAutoCADFile = null;
	private File outputDirectory = null;
}
