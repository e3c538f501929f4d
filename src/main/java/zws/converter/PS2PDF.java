package zws.converter;

import java.io.File;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.util.ExecShell;

/** converts .ps to .pdf files.
 * if the conversion fails, I do not thing you will get a .pdf file.
 * you need to detirmine if one is created by testing for the existence of your .pdf expected file
 * but you also need to check the return code of the convertPS2PDF.bat to
 * determine if something unexpected happened.
 * most things that get thrown are cuased by a file does not exist,
 * however the conversion may fail without any known exception. but the
 * return code will be non-zero.
 */
public class PS2PDF extends ConverterBase {

  protected String getEXEName() {
    return "convertPS2PDF.bat";  // called with: BIN_DIR PS2PDF_EXE INPUT OUTPUT COLOR
  }

  protected void finishExecution() throws Exception {
    // remove the input file if requested
    if ( getRemoveInput() ) {
      new File(getInputFilename()).delete();
    }
  }

  protected void setArguments(ExecShell shell) throws Exception {
    File exe = new File(Properties.get(Names.GS_PS2PDF_EXE));
    if (!exe.exists()) {
      throw new Exception("Path to executable not found: "
              + Names.GS_PS2PDF_EXE);
    }
    shell.addCommandLineArgument(exe.getAbsolutePath());
    shell.addCommandLineArgument(getInputFilename());
    shell.addCommandLineArgument(getOutputFilename());
    if (getInColor()) {
      shell.addCommandLineArgument(Properties.get(Properties.colorPDF));
    }
    else {
      shell.addCommandLineArgument(Properties.get(Properties.blackWhitePDF));
    }
  }

  public String getInputFilename() {
    return inputFilename;
  }

  public void setInputFilename(String filename) {
    inputFilename = filename;
  }
  private String inputFilename  = null;

  public String getOutputFilename() {
    return outputFilename;
  }

  public void setOutputFilename(String filename) {
    outputFilename = filename;
  }
  private String outputFilename = null;

  public boolean getInColor() {
    return inColor;
  }

  public void setInColor(boolean value) {
    inColor = value;
  }
  private boolean inColor = false;

  /** whether the input file is removed after the conversion (true by default) */
  public boolean getRemoveInput() {
    return removeInput;
  }

  public void setRemoveInput(boolean value) {
    removeInput = value;
  }
  private boolean removeInput = true;

}
// END OF FILE
