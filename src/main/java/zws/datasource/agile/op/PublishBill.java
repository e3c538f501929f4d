/*
 * Writes the bill XML held in this object into an instruction file for the "publishBill.bat"
 * connector, and reads the connector's output file back as responseXML. setBillXML has to be
 * called before the instruction file is written.
 */
package zws.datasource.agile.op;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import zws.application.server.datasource.Names;

public class PublishBill extends AgileOpBase {
	public String getEXEName() {
		return "publishBill.bat";
	}

	public void createInstructionFile(String filename) {
		File instructionFile = new File(filename);
		// The old file is deleted first, so the instruction file always starts empty. Any write
		// failure, including a null bill, is caught and only printed, never rethrown.
		instructionFile.delete();

		try {
			instructionFile.createNewFile();
			FileWriter outFile = new FileWriter(instructionFile);
			try {
				outFile.write( getBillXML() );
				outFile.write( Names.NEW_LINE );
			} finally {
				outFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void handleResponse(String outputFilename) throws Exception {
		File outFile = new File(outputFilename);
		FileInputStream inStream = new FileInputStream(outFile);

		byte[] bytes = new byte[(int)outFile.length()];

		// NOTE: Does not handle large files very well.
		try {
			inStream.read(bytes);
		} finally {
			inStream.close();
		}
		// The bytes are decoded with the platform default charset.
		setResponseXML( new String(bytes) );
	}

	public String getBillXML() {
		return billXML;
	}
	public void setBillXML(String s) {
		billXML = s;
	}

	public String getResponseXML() {
		return responseXML;
	}
	public void setResponseXML(String s) {
		responseXML = s;
	}

	private String billXML = null;
	private String responseXML = null;
}
