package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zws.application.server.datasource.Names;

/**
 * Operation that creates a workspace in the Local Database Location (LDB),
 * creating the sandbox first if the LDB does not exist yet.
 *
 */
public class CreateWorkspace extends IntralinkWorkspaceOp
{
	/**
	 * Left empty because createInstructionFile writes the whole instruction document in one pass.
	 */
	protected void writeWorkspaceInstruction() throws IOException
	{
		// Do nothing as the instruction will be written to a file
		return;
	}

	/**
	 * Resets the LDB unless the personal workspace is used.
	 *
	 */
	protected void initExecution() throws Exception
	{
		// Only the generic workspace resets the LDB. A personal workspace keeps its existing
		// contents.
		if (usePersonalWorkspace())
		{
			// Use the personal workspace dirty methods
			return;
		}
		else
		{
			// Normal one that use a generic workspace
			this.resetLDB();
			return;
		}
	}

	/**
	 * Writes the complete instruction file for creating the workspace.
	 *
	 */
	protected void createInstructionFile(String filename) throws Exception
	{
		File instructionFile = new File(filename);

		if (instructionFile.exists())
		{
			instructionFile.delete();
		}

		// The LDB counts as existing only when .proi/Local.ddb is present under the LDB location.
		File ldbFile = new File(getLDBLocation().getAbsolutePath() + Names.PATH_SEPARATOR + ".proi", "Local.ddb");
		boolean createLDB = (!ldbFile.exists());

		try
		{
			// If the file doesn't exist it creates it
			instructionFile.createNewFile();
			// The writer's ISO-8859-1 charset matches the latin1 encoding declared in the XML
			// header. Changing one without the other would misread non-ASCII names or passwords.
			this.instructionFile = new OutputStreamWriter(new FileOutputStream(instructionFile), "ISO-8859-1");

			String endl = Names.NEW_LINE;

			this.instructionFile.write("<?xml version='1.0' encoding='latin1'?>" + endl);
			this.instructionFile.write("<qx output-encoding='LATIN1'>" + endl);
			this.instructionFile.write(" <ilink-qx>" + endl);
			// Every value passes through xmlValue because it is placed inside a single-quoted
			// attribute.
			this.instructionFile.write("  <open-repository " + "username='" + xmlValue(getUsername()) + "' " + "password='" + xmlValue(getPassword()) + "'>" + endl);
			// create-sandbox is written before open-sandbox, so a new location gets a sandbox
			// before it is opened.
			if (createLDB)
			{
				this.instructionFile.write("   <create-sandbox " + "ldb-path='" + xmlValue(getLDBLocation().getAbsolutePath()) + "'/>" + endl);
			}
			this.instructionFile.write("   <open-sandbox " + "ldb-path='" + xmlValue(getLDBLocation().getAbsolutePath()) + "'>" + endl);
			this.instructionFile.write("    <create-workspace " + "workspace='" + xmlValue(getWorkspaceName()) + "'/>" + endl);
			this.instructionFile.write("   </open-sandbox>" + endl);
			this.instructionFile.write("  </open-repository>" + endl);
			this.instructionFile.write(" </ilink-qx>" + endl);
			this.instructionFile.write("</qx>");
			this.instructionFile.write(endl);

			this.instructionFile.close();
		}
		catch(Exception err)
		{
			// By default show the stacktrace
			err.printStackTrace();

			// Throw the error to the origin
			throw err;
		}
		finally
		{
			if (this.instructionFile != null)
			{
				this.instructionFile.close();
			}
		}
	}
}
