/*
 * Converts one AutoCAD drawing to a PDF by running "dwg2pdf.bat" from the autocad connector
 * folder. initExecution copies the drawing into the working directory and records its base name.
 * The script gets the copied path, and finishExecution deletes the copy and moves "<base>.pdf"
 * into outputDirectory. There is no XML result handler, so no response is parsed and nothing is
 * stored.
 */
package zws.datasource.filesystem.op;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.filesystem.xml.FileSystemResultHandler;
import zws.util.ExecShell;
import zws.util.FileNameUtil;
import zws.util.FileUtil;

public class DWG2PDF extends FileSystemOpBase {
	protected String getEXEName() { return "dwg2pdf.bat"; }

	protected String getConnectorPath() {
		return Properties.get(Names.ENV_DIR) +
			Names.PATH_SEPARATOR + "autocad" +
			Names.PATH_SEPARATOR + "bin" +
			Names.PATH_SEPARATOR + "connector";
	}

	public FileSystemResultHandler getXMLResultHandler() { return null; }

	/**
	 * The base execute computes its output name right after initExecution, so targetBaseName is
	 * already set here. For example, a working directory W and the drawing "part.dwg" give
	 * W/part.pdf.
	 */
	protected String getOutputFileName(File f) {
		return f.getAbsolutePath() + Names.PATH_SEPARATOR + targetBaseName + ".pdf";
	}

	public void setTargetAutoCADFile(String path) {
		targetAutoCADFile = new File(path);
	}
	public void setTargetAutoCADFile(File f) { targetAutoCADFile = f; }
	public File getTargetAutoCADFile() { return targetAutoCADFile; }

	public void setOutputDirectory(String path) { outputDirectory = new File(path); }
	public void setOutputDirectory(File f) { outputDirectory = f; }
	public File getOutputDirectory() { return outputDirectory; }
	protected void setArguments(ExecShell shell) {
		// Overrides the base arguments, so the script gets no instruction or response file names,
		// only the copied drawing's path.
		shell.addCommandLineArgument(workingDir.getAbsolutePath() + Names.PATH_SEPARATOR + targetAutoCADFile.getName(), false);
	}
	protected void initExecution() throws Exception {
		File f = new File(workingDir, targetAutoCADFile.getName());
		FileUtil.copy(targetAutoCADFile, f);
		// The base name has to be set here because the output file name is derived from it next.
		targetBaseName = FileNameUtil.getBaseName( targetAutoCADFile.getName() );
	}
	protected void finishExecution() throws Exception {
		File f = new File(workingDir, targetAutoCADFile.getName());
		if ( f.exists() ) { f.delete(); }
		f = new File( getOutputFileName(workingDir) );
		File out = new File(outputDirectory, f.getName());
		// The move happens only if the script produced the PDF. An older PDF of the same name in
		// outputDirectory is overwritten.
		if ( f.exists() ) { Files.move(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING); }
	}


	private File targetAutoCADFile = null;
	private File outputDirectory = null;
	private String targetBaseName = null;
}
