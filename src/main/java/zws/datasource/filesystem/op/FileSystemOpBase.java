/*
 * Base for operations that run an external connector script once per execute call. execute checks
 * that the script exists and prepares a fresh numbered working directory under WORKING_DIR/<op
 * type>. It then calls the subclass hooks (initExecution, file naming, createInstructionFile,
 * setArguments) and runs the script, waiting up to the timeout. Next it parses the response file
 * through the subclass's FileSystemResultHandler into the stored results and calls
 * finishExecution. Finally it deletes the working directory unless the server is in debug mode.
 * The hook order matters: getOutputFileName is evaluated after initExecution, so subclasses may
 * depend on state set there.
 */
package zws.datasource.filesystem.op;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import zws.Server;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.filesystem.xml.FileSystemResultHandler;
import zws.op.ListOpBase;
import zws.security.Authentication;
import zws.util.ExecShell;
import zws.util.FileUtil;
import zws.util.Storable;

public abstract class FileSystemOpBase extends ListOpBase {
	protected String getOpType() {
		String type = getClass().getName();
		// For example, zws.datasource.filesystem.op.DWG2PDF gives "disk-DWG2PDF".
		type = type.substring(type.lastIndexOf('.') + 1);
		return "disk-" + type;
		// like 'disk-load'
	}

	protected String getConnectorPath() {
		return Properties.get(Names.ENV_DIR) +
			Names.PATH_SEPARATOR + "bin" +
			Names.PATH_SEPARATOR + "connector";
	}
	protected String getEXEPath() {
		return getConnectorPath() + Names.PATH_SEPARATOR + getEXEName();
	}
	protected abstract String getEXEName();
	protected void initExecution() throws Exception {}
	protected void finishExecution() throws Exception {}
	protected void createInstructionFile(String filename) {}
	public FileSystemResultHandler getXMLResultHandler() { return null; }

	public void execute() throws Exception {
		// The shared counter is also advanced in getWorkingDirectory, so the first execute in a
		// process gets "work2".
		getNewCount();
		File executable = new File( getEXEPath() );
		if ( !executable.exists() ) {
			throw new FileNotFoundException("executable file does not exist! " + executable);
		}
		// Any leftover files from an earlier run with the same number are removed before the
		// script sees the directory.
		workingDir = getWorkingDirectory(executable);
		initExecution();
		instruction = getInstructionFileName(workingDir);
		output = getOutputFileName(workingDir);
		createInstructionFile(instruction);

		ExecShell shell = new ExecShell();
		shell.setExecutable( executable.getAbsolutePath() );
		shell.setWorkingDirectory(workingDir);
		setArguments(shell);
		// Added after the subclass arguments, so the script always receives its own folder as the
		// last argument.
		shell.addCommandLineArgument( executable.getParent() );

		shell.execute();
		// The timeout is in milliseconds: 600000 is ten minutes. The value ExecShell.timeout
		// returns is what getExitCode reports.
		exitCode = shell.timeout(timeout);
		handleResponse(output);
		finishExecution();

		// In server debug mode the working directory and its files are left in place.
		if ( Server.debugMode() ) { return; }

		// Only the direct children are deleted, and then the directory itself.
		File[] contents = workingDir.listFiles();
		for (int idx = 0; idx < contents.length; idx++) {
			contents[idx].delete();
		}
		workingDir.delete();
	}

	protected void setArguments(ExecShell shell) {
		shell.addCommandLineArgument(instruction);
		shell.addCommandLineArgument(output);
	}

	private File getWorkingDirectory(File f) {
		try {
			File workingDir = new File(
					Properties.get(Names.WORKING_DIR) +
						Names.PATH_SEPARATOR + getOpType() +
						Names.PATH_SEPARATOR + "work" + getNewCount()
			);
			if ( !workingDir.exists() ) { workingDir.mkdirs(); }
			FileUtil.deleteContents(workingDir);
			return workingDir;
		} catch (Exception ignore) { ignore.printStackTrace(); }
		return null;
	}
	/**
	 * Static and incremented under a class lock, so concurrent ops of any subclass get distinct
	 * numbers.
	 */
	private static int count = 0;
	private static synchronized int getNewCount() { return ++count; }
	protected String getInstructionFileName(File f) {
		return f.getAbsolutePath() + Names.PATH_SEPARATOR + "instruction.xml";
	}
	protected String getOutputFileName(File f) {
		return f.getAbsolutePath() + Names.PATH_SEPARATOR + "response.xml";
	}

	public int getExitCode() { return exitCode; }

	public FileSystemSource getDatasource() { return datasource; }
	public void setDatasource(FileSystemSource s) {
		datasource = s;
	}
	public void setAuthentication(Authentication a) {
		authentication = a;
	}
	public Authentication getAuthentication() { return authentication; }
	public String getUsername() {
		if (null != authentication) { return authentication.getUsername(); }
		// Without an Authentication, the datasource defaults are used, so a datasource must be set
		// in that case.
		return datasource.getDefaultUsername();
	}
	public String getPassword() {
		if (null != authentication) { return authentication.getPassword(); }
		return datasource.getDefaultPassword();
	}
	public void setDeleteOutput(boolean b) { deleteOutput = b; }
	public boolean getDeleteOutput() { return deleteOutput; }
	public void setStorable(Storable s) { storable = s; }
	protected void handleResponse(String outputFilename) throws Exception {
		FileSystemResultHandler handler = getXMLResultHandler();
		// The default handler is null, so parsing is skipped and storage keeps whatever the hooks
		// stored.
		if (null == handler) { return; }
		XMLReader xr = getParser(false).getXMLReader();
		// When no outside Storable was given, parsed results are stored on this op itself.
		if (null == storable) { storable = this; }
		storable.throwOnFailure(false);
		handler.setStorable(storable);
		handler.setDatasource( getDatasource() );
		xr.setContentHandler(handler);
		xr.setErrorHandler(handler);
		File xml = new File(outputFilename);
		FileReader r = new FileReader(xml);
		try {
			xr.parse( new InputSource(r) );
		} finally {
			r.close();
		}
		// The stored list is replaced by the handler's collected results.
		resetStorage();
		initializeStorage( handler.getResults() );
	}

	protected static SAXParser getParser(boolean validate) throws SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off, so the response XML cannot pull
		// in outside content.
		factory.setValidating(validate);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	private Storable storable = null;
	private Authentication authentication = null;
	private FileSystemSource datasource;
	/**
	 * -999 until an execute finishes waiting on the script.
	 */
	private int exitCode = -999;
	/**
	 * "true" in DEBUG_MODE gives false; a missing property parses as false, which gives true.
	 */
	private boolean deleteOutput = !Boolean.valueOf( Properties.get(Names.DEBUG_MODE) ).booleanValue();
	private String instruction = null;
	private String output = null;
	private long timeout = 600000;
	/**
	 * Protected so that subclasses can build paths inside it. It is null until execute creates it.
	 */
	protected File workingDir = null;
}
