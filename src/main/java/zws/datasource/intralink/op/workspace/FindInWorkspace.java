/*
 * Looks up a component by name with a find-in-workspace tag, which carries the name and the
 * show-instances flag, and reads the reply with a WorkspaceHandler. getResult reduces the
 * inherited results collection to its first element.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;
import java.util.Collection;

import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceHandler;

public class FindInWorkspace extends IntralinkWorkspaceOp
{
	public IntralinkResultHandler getXMLResultHandler()
	{
		return new WorkspaceHandler();
	}

	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("find-in-workspace");
		writeParameter("name", getComponentName());
		writeParameter("show-instances", showInstances);
		closeTag();
	}

	/**
	 * Returns the first result found, or null if there is none
	 *
	 */
	public Object getResult()
	{
		Collection results = getResults();
		if (null == results)
		{
			return null;
		}
		else if (0 == results.size())
		{
			return null;
		}
		else
		{
			// Which element comes first depends on the iteration order of the collection that
			// getResults returns.
			return results.iterator().next();
		}
	}

	public String getComponentName()
	{
		return componentName;
	}

	public void setComponentName(String name)
	{
		this.componentName = name;
	}

	public boolean getShowInstances()
	{
		return showInstances;
	}

	public void setShowInstances(boolean show)
	{
		this.showInstances = show;
	}

	private String componentName = null;
	/**
	 * Instances are requested unless a caller turns this off.
	 */
	private boolean showInstances = true;
}
