package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.IOException;

import zws.application.Properties;
import zws.util.ExecShell;
import zws.util.FileNameUtil;

/**
 * Has Pro/ENGINEER convert a component of the workspace into the target output
 * type: a plot or export of it is written into the op's working directory (the
 * model exports also into the workspace). By default the converted file is then
 * moved to the output path under the output name.
 */
public abstract class ProEConverter extends IntralinkWorkspaceOp
{
	protected abstract String getTypeExtention();

	protected abstract String getTargetOutputType();

	protected String getEXEName()
	{
		return "ProQxService.bat";
	}

	public void setArguments(ExecShell target)
	{
		target.addCommandLineArgument(getLDBLocation().getAbsolutePath());
		target.addCommandLineArgument(getWorkspaceName());
		target.addCommandLineArgument(getComponentName());
	}

	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("start-proe");
		writeParameter("command", Properties.get("proe-exe"));
		writeParameter("hidden", true);
		endUnaryTag();

		openTag("load-proe-model");
		writeParameter("name", getComponentName());
		closeTag();

		openTag("export-proe-model");
		writeParameter("type", getTargetOutputType());
		writeParameter("extension", getTypeExtention());
		writeParameter("output", workingDir.getAbsolutePath());
		closeTag();

		closeTag("start-proe");
	}

	protected void finishExecution() throws Exception
	{
		File originalFile = new File(workingDir, getConvertedFilename());
		if (!originalFile.exists() || (null == getBinaryOutputPath()) || (null == getBinaryFilename()))
		{
			throw new Exception("Conversion to " + getTypeExtention() + " Failed");
		}
		File targetOutputFile = new File(getBinaryOutputPath(), getBinaryFilename());
		if (!originalFile.renameTo(targetOutputFile))
		{
			throw new Exception("Conversion to " + getTypeExtention() + " Failed: could not move it to " + targetOutputFile);
		}
	}

	/**
	 * the name of the converted file the program writes
	 */
	public String getConvertedFilename()
	{
		return FileNameUtil.convertType(getComponentName(), getTypeExtention());
	}

	public String getComponentName() { return componentName; }
	public void setComponentName(String s) { componentName = s; }

	public String getBinaryOutputPath() { return binaryOutputPath; }
	public void setBinaryOutputPath(String s) { binaryOutputPath = s; }

	public String getBinaryFilename() { return binaryFilename; }
	public void setBinaryFilename(String s) { binaryFilename = s; }

	private String componentName = null;
	private String binaryOutputPath = null;
	private String binaryFilename = null;
}
