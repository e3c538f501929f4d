/*
 * Writes a checkin tag with no parameters as the workspace instruction.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

public class Checkin extends IntralinkWorkspaceOp
{
	protected void writeWorkspaceInstruction() throws IOException
	{
		openTag("checkin");
		closeTag();
	}
}
