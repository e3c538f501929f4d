package zws.datasource.intralink.op.workspace;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import zws.application.server.datasource.Names;
import zws.util.ExecShell;

public class AutoPartCreationOp extends IntralinkWorkspaceOp
{
	protected String getEXEPath()
	{
		//TODO Move logic for automatic path generation in a central place
		return getConnectorPath() + Names.PATH_SEPARATOR + "ProQxService.bat";
	}

	public void setArguments(ExecShell target)
	{
		target.addCommandLineArgument(getLDBLocation().getAbsolutePath());
		target.addCommandLineArgument(getWorkspaceName());
		target.addCommandLineArgument(startPart);
	}

	protected void writeWorkspaceInstruction() throws IOException
	{
		// Start Pro/ENGINEER
		openTag("start-proe");
		writeParameter("command", proCommand);
		writeParameter("hidden", true);
		endUnaryTag();

		// Loads the corresponding Pro/ENGINEER part model (drawing based)
		openTag("load-proe-model");
		writeParameter("name", startPart + ".drw");
		closeTag();

		// Replicate the part from the given drawing
		openTag("rename-drawing-and-model");
		writeParameter("new-name", newPartName);
		closeTag();

		// Loads the recently created Pro/ENGINEER part model
		openTag("load-proe-model");
		writeParameter("name", newPartName + ".prt");
		closeTag();

		// Write all the necessary parameters
		Iterator it = proParameters.keySet().iterator();
		while (it.hasNext())
		{
			String paramName = (String)it.next();
			String paramValue = (String)proParameters.get(paramName);

			openTag("set-proe-parameter");
			writeParameter("parameter", paramName);
			writeParameter("value", paramValue);
			closeTag();
		}

		openTag("regenerate-proe-solid");
		closeTag();

		openTag("save-proe-model");
		closeTag();

		closeTag("start-proe");
	}

	public void setStartPart(String partName)
	{
		this.startPart = partName;
	}

	public void setNewPartName(String partName)
	{
		this.newPartName = partName;
	}

	public void setProParameters(Map params)
	{
		this.proParameters = params;
	}

	private String proCommand = "ProE-TK.bat";

	// The part from which the new part will be replicated
	private String startPart = null;

	// The new part name
	private String newPartName = null;

	// The Pro/Engineer parameters that will be set
	private Map proParameters = null;
}
