/*
 * Sets the inherited converter to the file extension "neu" and output type "NEUTRAL", with no
 * finishing step.
 */
package zws.datasource.intralink.op.workspace;

public class ASMPRT2Neutral extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "neu";
	}

	protected String getTargetOutputType()
	{
		return "NEUTRAL";
	}

	protected void finishExecution() throws Exception { }
}
