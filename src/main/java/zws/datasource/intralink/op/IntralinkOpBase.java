/*
 * Runs one operation through an external toolkit program in a fresh working directory. execute
 * first checks that the program (bin path plus getEXEName) exists, then creates the directory and
 * lets initExecution prepare. It then has the subclass write the instruction file and runs the
 * program with the op's arguments (by default the instruction and response paths) followed by
 * three environment paths. After waiting up to the timeout, it parses the response into this op's
 * stored results, calls finishExecution and, outside debug mode, deletes the directory. Subclasses
 * write instructions through the tag writers, whose indentation follows the stack of open tags.
 */
package zws.datasource.intralink.op;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import zws.Server;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.DatasourceBase;
import zws.datasource.intralink.IntralinkSource;
import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.op.ListOpBase;
import zws.security.Authentication;
import zws.util.ExecShell;
import zws.util.FileUtil;

/**
 * An operation on Pro/INTRALINK: writes an instruction file into a fresh working
 * directory, runs a toolkit program (from the datasource's bin path) on it and
 * reads the response file the program writes with the op's result handler.
 */
public abstract class IntralinkOpBase extends ListOpBase {
	/**
	 * Copies of the IntralinkSource and DatasourceBase constants, available to subclasses under
	 * this class's name.
	 */
	public static final String REQUIRED_DEPENDENCIES = IntralinkSource.REQUIRED_DEPENDENCIES;
	public static final String ALL_DEPENDENCIES = IntralinkSource.ALL_DEPENDENCIES;
	public static final String NO_DEPENDENCIES = IntralinkSource.NO_DEPENDENCIES;
	public static final String AS_STORED = DatasourceBase.AS_STORED;
	public static final String LATEST = DatasourceBase.LATEST;

	/**
	 * Uses the simple class name, so an op of class DRW2CGM gives 'ilink-DRW2CGM'. This value also
	 * names the folder under which the working directories are made.
	 */
	protected String getOpType() {
		String type = getClass().getName();
		type = type.substring(type.lastIndexOf('.') + 1);
		return "ilink-" + type;
	}

	protected String getConnectorPath() {
		return datasource.getBinPath();
	}
	protected String getEXEPath() {
		return getConnectorPath() + Names.PATH_SEPARATOR + getEXEName();
	}
	/**
	 * Subclasses override this to run another program, as ProEConverter does with
	 * ProQxService.bat.
	 */
	protected String getEXEName() { return "IlinkQxService.bat"; }
	/**
	 * Runs after workingDir is set, but before the instruction and response file names exist.
	 */
	protected void initExecution() throws Exception {}
	/**
	 * Runs after the response has been read and stored, and before the working directory is
	 * deleted.
	 */
	protected void finishExecution() throws Exception {}
	protected abstract void createInstructionFile(String filename) throws Exception;
	public IntralinkResultHandler getXMLResultHandler() { return new IntralinkResultHandler(); }

	public void execute() throws Exception {
		File executable = new File( getEXEPath() );
		// Fails before any working directory is made or any instruction is written.
		if ( !executable.exists() ) {
			throw new FileNotFoundException("executable file does not exist! " + executable);
		}
		// Set first because subclass code in initExecution and createInstructionFile may use
		// workingDir; ProEConverter, for one, writes its path into the instructions.
		workingDir = getWorkingDirectory();
		initExecution();
		instruction = getInstructionFileName(workingDir);
		output = getOutputFileName(workingDir);
		createInstructionFile(instruction);

		ExecShell shell = new ExecShell();
		shell.setExecutable( executable.getAbsolutePath() );
		shell.setWorkingDirectory(workingDir);
		// The op's own arguments come first, followed by the program's folder, the library path
		// and the toolkit set-up script.
		setArguments(shell);
		// the toolkit's environment: its bin and library folders and its set-up script
		shell.addCommandLineArgument( executable.getParent() );
		shell.addCommandLineArgument( datasource.getILLIBPath() );
		shell.addCommandLineArgument( datasource.getEXEToolkitEnv() );

		shell.execute();
		// Waits up to timeout milliseconds, 600000 (ten minutes) by default. The value it returns
		// is kept as exitCode, which the missing-response error reports.
		exitCode = shell.timeout(timeout);
		handleResponse(output);
		finishExecution();

		// In debug mode the directory, with its instruction and response files, is left in place.
		if ( Server.debugMode() ) { return; }
		FileUtil.delete(workingDir);
	}

	protected void setArguments(ExecShell shell) {
		shell.addCommandLineArgument(instruction);
		shell.addCommandLineArgument(output);
	}

	/**
	 * The path is WORKING_DIR/<op type>/workN. For example, the third op run in this process gives
	 * .../ilink-DRW2CGM/work3.
	 */
	private File getWorkingDirectory() throws Exception {
		File dir = new File(
				Properties.get(Names.WORKING_DIR) +
					Names.PATH_SEPARATOR + getOpType() +
					Names.PATH_SEPARATOR + "work" + getNewCount()
		);
		if ( !dir.exists() ) { dir.mkdirs(); }
		// Clears any files a directory of the same name holds from an earlier run, since the
		// counter starts again at 1 in each process.
		FileUtil.deleteContents(dir);
		return dir;
	}
	private static int count = 0;
	/**
	 * Synchronized so that two threads never get the same number, and hence never share a working
	 * directory.
	 */
	private static synchronized int getNewCount() { return ++count; }
	protected String getInstructionFileName(File f) {
		return f.getAbsolutePath() + Names.PATH_SEPARATOR + "instruction.xml";
	}
	protected String getOutputFileName(File f) {
		return f.getAbsolutePath() + Names.PATH_SEPARATOR + "response.xml";
	}

	/**
	 * reads the response (an op without one has no output file name) into the
	 * storable: the results the handler made and the failures it logged.
	 */
	protected void handleResponse(String outputFilename) throws Exception {
		IntralinkResultHandler handler = getXMLResultHandler();
		// An op returning a null handler, or run with no output file name, keeps its storage
		// untouched.
		if ((null == handler) || (null == outputFilename)) { return; }
		File xml = new File(outputFilename);
		if (!xml.exists()) {
			// A missing response is reported together with the program's exit code.
			throw new FileNotFoundException(getOpType() + " wrote no response (exit code " + exitCode + "): " + xml);
		}
		XMLReader xr = getParser(false).getXMLReader();
		// Storage is emptied and set to a new Vector before parsing, so the handler, given this op
		// as its storable, fills fresh results.
		resetStorage();
		initializeStorage(new Vector());
		throwOnFailure(false);
		handler.setStorable(this);
		handler.setDatasource( getDatasource() );
		xr.setContentHandler(handler);
		xr.setErrorHandler(handler);
		FileReader r = new FileReader(xml);
		try {
			xr.parse( new InputSource(r) );
		} finally {
			r.close();
		}
		Collection results = handler.getResults();
		// The identity check skips the copy when the handler's results are already this op's own
		// results.
		if ((null != results) && (results != getResults())) {
			Iterator i = results.iterator();
			while (i.hasNext()) { store(i.next()); }
		}
	}

	protected static SAXParser getParser(boolean validate) throws SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Called with false here, so the response is parsed without validation.
		factory.setValidating(validate);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// With both entity features off, the parser does not read external general or parameter
		// entities named in the response.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	//------------------------------------------------------------------------------
	// Instruction writers: openTag writes the start of an element, writeParameter
	// its attributes; closeTag() ends it as an empty element, endUnaryTag() ends
	// the start tag so that elements follow inside it, closeTag(name) ends those.

	protected void openTag(String name) throws IOException {
		// The indent is computed before the push, so an element sits at its depth among the open
		// tags. For example, start-proe at the top gets 4 spaces and load-proe-model inside it
		// gets 5.
		instructionFile.write(indent() + "<" + name);
		tags.push(name);
	}
	protected void writeParameter(String name, String value) throws IOException {
		// A null value writes no attribute at all, rather than an empty one.
		if (null == value) { return; }
		instructionFile.write(" " + name + "='" + xmlValue(value) + "'");
	}
	protected void writeParameter(String name, boolean value) throws IOException {
		writeParameter(name, String.valueOf(value));
	}
	protected void closeTag() throws IOException {
		// Only valid right after openTag and its parameters. It pops that tag so that following
		// siblings indent at its level.
		tags.pop();
		instructionFile.write("/>" + Names.NEW_LINE);
	}
	/**
	 * The tag stays on the stack, so children indent one space deeper until closeTag(name) ends
	 * it.
	 */
	protected void endUnaryTag() throws IOException {
		instructionFile.write(">" + Names.NEW_LINE);
	}
	protected void closeTag(String name) throws IOException {
		// The tag is removed before indenting, so the end tag lines up with its start tag;
		// start-proe opens and closes at 4 spaces.
		tags.remove(name);
		instructionFile.write(indent() + "</" + name + ">" + Names.NEW_LINE);
	}
	private String indent() {
		StringBuffer s = new StringBuffer("    ");
		for (int i = 0; i < tags.size(); i++) { s.append(' '); }
		return s.toString();
	}
	private Stack tags = new Stack();

	/**
	 * Escapes the five XML special characters, and null gives "". For example, a<b&'c' becomes
	 * a&lt;b&amp;&apos;c&apos;. Escaping the apostrophe matters because writeParameter quotes
	 * values with it.
	 */
	public static String xmlValue(String value) {
		if (null == value) { return ""; }
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ('&' == c) { s.append("&amp;"); }
			else if ('<' == c) { s.append("&lt;"); }
			else if ('>' == c) { s.append("&gt;"); }
			else if ('\'' == c) { s.append("&apos;"); }
			else if ('"' == c) { s.append("&quot;"); }
			else { s.append(c); }
		}
		return s.toString();
	}

	//------------------------------------------------------------------------------
	// Getters/Setters

	public int getExitCode() { return exitCode; }

	public IntralinkSource getDatasource() { return datasource; }
	public void setDatasource(IntralinkSource s) { datasource = s; }
	public void setAuthentication(Authentication a) { authentication = a; }
	public Authentication getAuthentication() { return authentication; }
	/**
	 * The op's Authentication, when set, takes precedence over the datasource's default user, and
	 * the same holds for getPassword.
	 */
	public String getUsername() {
		if (null != authentication) { return authentication.getUsername(); }
		return datasource.getDefaultUsername();
	}
	public String getPassword() {
		if (null != authentication) { return authentication.getPassword(); }
		return datasource.getDefaultPassword();
	}
	public void setTimeout(long millis) { timeout = millis; }

	private Authentication authentication = null;
	/**
	 * Stays -999 until execute reaches the timeout call.
	 */
	private int exitCode = -999;
	private String instruction = null;
	private String output = null;
	private long timeout = 600000;
	protected IntralinkSource datasource = null;
	protected Writer instructionFile = null; // in latin1, the encoding the instructions declare
	/**
	 * Subclasses read it in finishExecution to find the files the program wrote.
	 */
	protected File workingDir = null;
}
