/*
 * An OpBase operation whose execute method performs no work.
 */
package zws.partner.deere;

import zws.op.OpBase;

public class DRPFinder extends OpBase
{
	public void execute() throws Exception
	{
	}
}
