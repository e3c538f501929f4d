/*
 * Adds one import instruction to the workspace instruction stream. The values come from fields
 * that callers set through the setters before the operation runs. Dependencies default to
 * IntralinkSource.ALL_DEPENDENCIES, and both case flags default to false.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

import zws.datasource.intralink.IntralinkSource;

public class Import extends IntralinkWorkspaceOp
{
	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("import");
		writeParameter("source-path", getComponentPath());
		writeParameter("dependencies", getDependencies());
		// Each case flag is written as its own parameter, with the lower-case flag first.
		writeParameter("lower-cased", nameIsLowerCased);
		writeParameter("upper-cased", nameIsUpperCased);
		closeTag();
	}

	public String getComponentPath()
	{
		return componentPath;
	}

	public void setComponentPath(String path)
	{
		this.componentPath = path;
	}

	public String getDependencies()
	{
		return dependencies;
	}

	public void setDependencies(String value)
	{
		this.dependencies = value;
	}

	public boolean getNameIsUpperCased()
	{
		return nameIsUpperCased;
	}

	public void setNameIsUpperCased(boolean value)
	{
		this.nameIsUpperCased = value;
	}

	public boolean getNameIsLowerCased()
	{
		return nameIsLowerCased;
	}

	public void setNameIsLowerCased(boolean value)
	{
		this.nameIsLowerCased = value;
	}

	/**
	 * componentPath stays null until setComponentPath is called, and that value is what goes into
	 * source-path.
	 */
	private String componentPath = null;
	// Import defaults to all dependencies
	private String dependencies = IntralinkSource.ALL_DEPENDENCIES;
	private boolean nameIsLowerCased = false;
	private boolean nameIsUpperCased = false;
}
