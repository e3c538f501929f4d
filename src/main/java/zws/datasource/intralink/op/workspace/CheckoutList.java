/*
 * Builds a checkout-list instruction from a collection of metadata and a set of options, and reads
 * the reply with a WorkspaceHandler. Callers set the metadata list and any flags before the
 * instruction is written. The flags become parameters on the opening tag. Each metadata item then
 * becomes a nested metadata element that carries its origin's name, branch, revision and version.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import zws.data.Metadata;
import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceHandler;
import zws.origin.IntralinkOrigin;

public class CheckoutList extends IntralinkWorkspaceOp
{
	public IntralinkResultHandler getXMLResultHandler()
	{
		return new WorkspaceHandler();
	}

	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("checkout-list");
		writeParameter("dependencies", getDependencies());
		writeParameter("get-family-tables", getAssociateInstances());
		// The flag is inverted, so the default metadataOnly of false asks for binaries.
		writeParameter("get-binaries", !getMetadataOnly());
		writeParameter("override-conflicts", getOverride());
		writeParameter("show-dependencies", getShowDependencies());
		// show-history is written only when showDependencies is true, so a showHistory value set
		// on its own never reaches the instruction.
		if (getShowDependencies())
		{
			writeParameter("show-history", getShowHistory());
		}

		endUnaryTag();

		// The metadata list must be set first: the default is null, and iterator() would fail on
		// it.
		Iterator iterator = getMetadataList().iterator();
		while (iterator.hasNext())
		{
			openTag("metadata");
			Metadata metadata = (Metadata)iterator.next();
			// Each item's origin must be an IntralinkOrigin, or the cast throws
			// ClassCastException.
			IntralinkOrigin or = (IntralinkOrigin)metadata.getOrigin();
			writeParameter("name", or.getName());
			writeParameter("branch", or.getBranch());
			writeParameter("rev", or.getRevision());
			writeParameter("ver", or.getVersion());
			closeTag();
		}

		closeTag("checkout-list");
	}

	public Collection getMetadataList()
	{
		return this.metadataList;
	}

	public void setMetadataList(Collection metadata)
	{
		this.metadataList = metadata;
	}

	public String getDependencies()
	{
		return this.dependencies;
	}

	public void setDependencies(String value)
	{
		this.dependencies = value;
	}

	public boolean getAssociateInstances()
	{
		return this.associateInstances;
	}

	public void setAssociateInstances(boolean value)
	{
		this.associateInstances = value;
	}

	public boolean getOverride()
	{
		return this.override;
	}

	public void setOverride(boolean value)
	{
		this.override = value;
	}

	public boolean getMetadataOnly()
	{
		return this.metadataOnly;
	}

	public void setMetadataOnly(boolean value)
	{
		this.metadataOnly = value;
	}

	public boolean getShowHistory()
	{
		return this.showHistory;
	}

	public void setShowHistory(boolean value)
	{
		this.showHistory = value;
	}

	public boolean getShowDependencies()
	{
		return this.showDependencies;
	}

	public void setShowDependencies(boolean value)
	{
		this.showDependencies = value;
	}

	private Collection metadataList = null;
	/**
	 * Dependencies default to the inherited REQUIRED_DEPENDENCIES value and are written as a
	 * string, not a boolean.
	 */
	private String dependencies = REQUIRED_DEPENDENCIES;
	private boolean associateInstances = true;
	private boolean override = true;
	private boolean metadataOnly = false;
	private boolean showDependencies = false;
	private boolean showHistory = false;
}
