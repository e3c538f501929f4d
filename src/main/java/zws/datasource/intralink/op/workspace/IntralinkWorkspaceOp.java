package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zws.application.server.datasource.Names;
import zws.datasource.intralink.op.IntralinkOpBase;
import zws.util.FileUtil;

/**
 * An op on a workspace of a sandbox (Local Database Location, LDB). A transitory
 * workspace has a sandbox of its own, reset when the workspace is created; the
 * personal workspaces of a user share the user's sandbox.
 */
public abstract class IntralinkWorkspaceOp extends IntralinkOpBase
{
	protected abstract void writeWorkspaceInstruction() throws IOException;

	protected void createInstructionFile(String filename) throws Exception
	{
		File file = new File(filename);
		if (file.exists())
		{
			file.delete();
		}
		file.createNewFile();
		instructionFile = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");

		String endl = Names.NEW_LINE;
		instructionFile.write("<?xml version='1.0' encoding='latin1'?>" + endl);
		instructionFile.write("<qx output-encoding='LATIN1'>" + endl);
		instructionFile.write(" <ilink-qx>" + endl);
		instructionFile.write("  <open-repository " + "username='" + xmlValue(getUsername()) + "' " + "password='" + xmlValue(getPassword()) + "'>" + endl);
		instructionFile.write("   <open-sandbox " + "ldb-path='" + xmlValue(getLDBLocation().getAbsolutePath()) + "'>" + endl);
		instructionFile.write("    <open-workspace " + "workspace='" + xmlValue(getWorkspaceName()) + "'>" + endl);

		writeWorkspaceInstruction();

		instructionFile.write("    </open-workspace>" + endl);
		instructionFile.write("   </open-sandbox>" + endl);
		instructionFile.write("  </open-repository>" + endl);
		instructionFile.write(" </ilink-qx>" + endl);
		instructionFile.write("</qx>");
		instructionFile.write(endl);
		instructionFile.close();
	}

	/**
	 * the sandbox of the workspace: the user's for a personal workspace, else
	 * one of the workspace's own, under the datasource's sandbox path.
	 */
	public File getLDBLocation()
	{
		String name = usePersonalWorkspace() ? "personal-" + getUsername() : getWorkspaceName();
		return new File(datasource.getLDBPath(), name);
	}

	/**
	 * removes the workspace's own sandbox, so that it is made afresh.
	 */
	protected void resetLDB() throws Exception
	{
		File ldb = getLDBLocation();
		if (ldb.exists())
		{
			FileUtil.delete(ldb);
		}
	}

	public String getWorkspaceName() { return workspaceName; }
	public void setWorkspaceName(String s) { workspaceName = s; }

	public boolean usePersonalWorkspace() { return personalWorkspace; }
	public void setUsePersonalWorkspace(boolean b) { personalWorkspace = b; }

	private String workspaceName = null;
	private boolean personalWorkspace = false;
}
