/*
 * Sets the inherited converter to the extension "plt" and output type "PS".
 */
package zws.datasource.intralink.op.workspace;

public class DRW2PS extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "plt";
	}

	protected String getTargetOutputType()
	{
		return "PS";
	}
}
