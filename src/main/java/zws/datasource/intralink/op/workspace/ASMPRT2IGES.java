/*
 * Sets the inherited converter to the file extension "iges" and output type "IGES", with no
 * finishing step.
 */
package zws.datasource.intralink.op.workspace;

public class ASMPRT2IGES extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "iges";
	}

	protected String getTargetOutputType()
	{
		return "IGES";
	}

	protected void finishExecution() throws Exception { }
}
