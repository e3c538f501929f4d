/*
 * Sets the inherited converter to the file extension "emn" and output type "IDF", with no
 * finishing step.
 */
package zws.datasource.intralink.op.workspace;

public class ASMPRT2IDF extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "emn";
	}

	protected String getTargetOutputType()
	{
		return "IDF";
	}

	protected void finishExecution() throws Exception { }
}
