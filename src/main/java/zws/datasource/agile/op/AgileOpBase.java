package zws.datasource.agile.op;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.filesystem.op.FileSystemOpBase;

/**
 * An operation run by an Agile connector program: the program reads the
 * instruction file the operation writes and writes the response file.
 */
public abstract class AgileOpBase extends FileSystemOpBase {
	protected String getOpType() {
		String type = getClass().getName();
		return "agile-" + type.substring(type.lastIndexOf('.') + 1);
		// like 'agile-PublishBill'
	}

	protected String getConnectorPath() {
		return Properties.get(Names.ENV_DIR) +
			Names.PATH_SEPARATOR + "agile" +
			Names.PATH_SEPARATOR + "bin" +
			Names.PATH_SEPARATOR + "connector";
	}
}
