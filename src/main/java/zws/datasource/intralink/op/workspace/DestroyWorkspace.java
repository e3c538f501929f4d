/*
 * Writes a Latin-1 XML instruction file that removes the named workspace from the local database
 * (LDB) and, after the run, can delete the LDB directory. The file opens the repository with the
 * operation's username and password, then opens the sandbox at the LDB path and issues
 * remove-workspace. If the LDB has no .proi/Local.ddb yet, a create-sandbox step comes first.
 * writeWorkspaceInstruction adds nothing, because createInstructionFile writes the whole file
 * itself. finishExecution then deletes the LDB tree, except in server debug mode or when the
 * personal workspace is in use.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zws.Server;
import zws.application.server.datasource.Names;
import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.util.DeleteFile;

public class DestroyWorkspace extends IntralinkWorkspaceOp
{
	public IntralinkResultHandler getXMLResultHandler() { return null; }

	protected void createInstructionFile(String filename) throws Exception
	{
		// Same instructions as for creating a workspace, except for the remove-workspace command
		File instructionFile = new File(filename);

		// A leftover file is deleted first, so createNewFile always starts from an empty file.
		if (instructionFile.exists())
		{
            instructionFile.delete();
		}

		// The sandbox counts as existing only if .proi/Local.ddb is under the LDB path; otherwise
		// create-sandbox is written before open-sandbox.
		File ldbFile = new File(getLDBLocation().getAbsolutePath() + Names.PATH_SEPARATOR + ".proi", "Local.ddb");
		boolean createLDB = (!ldbFile.exists());

		try
		{
			// If the file doesn't exist it creates it
            instructionFile.createNewFile();
			this.instructionFile = new OutputStreamWriter(new FileOutputStream(instructionFile), "ISO-8859-1");

			String endl = Names.NEW_LINE;

			this.instructionFile.write("<?xml version='1.0' encoding='latin1'?>" + endl);
			this.instructionFile.write("<qx output-encoding='LATIN1'>" + endl);
			this.instructionFile.write(" <ilink-qx>" + endl);
			// Each value passes through xmlValue because it goes into a single-quoted XML
			// attribute.
			this.instructionFile.write("  <open-repository " + "username='" + xmlValue(getUsername()) + "' " + "password='" + xmlValue(getPassword()) + "'>" + endl);
			if (createLDB)
			{
				this.instructionFile.write("   <create-sandbox " + "ldb-path='" + xmlValue(getLDBLocation().getAbsolutePath()) + "'/>" + endl);
			}
			this.instructionFile.write("   <open-sandbox " + "ldb-path='" + xmlValue(getLDBLocation().getAbsolutePath()) + "'>" + endl);
			this.instructionFile.write("    <remove-workspace " + "workspace='" + xmlValue(getWorkspaceName()) + "'/>" + endl);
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

	/**
	 * Left empty because createInstructionFile writes the complete instruction file on its own.
	 */
	protected void writeWorkspaceInstruction() throws IOException { return; }

	protected void finishExecution() throws Exception
	{
		// Keep the LDB in debug mode, and the personal one with the user's other workspaces
		if (Server.debugMode() || usePersonalWorkspace())
		{
			return;
		}

		DeleteFile deleter = new DeleteFile();
		// This lets the deleter remove the LDB directory even when it still holds files.
		deleter.setDeleteIfNotEmpty(true);
		deleter.setFile(this.getLDBLocation());
		deleter.execute();

		Boolean result = (Boolean)deleter.getResult();

		// TODO (REVIEW) Log some output here
		if (Boolean.FALSE == result) { }
	}
}
