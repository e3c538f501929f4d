/*
 * Sets the inherited converter to the extension "hpgl" and output type "HPGL".
 */
package zws.datasource.intralink.op.workspace;

public class DRW2HPGL extends ProEConverter
{
	protected String getTypeExtention()
	{
		return "hpgl";
	}

	protected String getTargetOutputType()
	{
		return "HPGL";
	}
}
