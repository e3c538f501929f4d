/*
 * Sets the inherited converter to the file extension "stp" and output type "STEP", with no
 * finishing step.
 */
package zws.datasource.intralink.op.workspace;

public class ASMPRT2STEP extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "stp";
	}

	protected String getTargetOutputType()
	{
		return "STEP";
	}

	protected void finishExecution() throws Exception { }
}
