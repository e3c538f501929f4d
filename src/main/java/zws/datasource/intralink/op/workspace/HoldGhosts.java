/*
 * Writes a hold-ghosts tag with no parameters as the workspace instruction.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

public class HoldGhosts extends IntralinkWorkspaceOp
{
	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("hold-ghosts");
		closeTag();
	}
}
