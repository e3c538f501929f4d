package zws.converter;

import java.io.File;
import java.io.FileNotFoundException;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.op.OpBase;
import zws.util.ExecShell;

/** converts .ps to .pdf files.
 * if the conversion fails, I do not thing you will get a .pdf file.
 * you need to detirmine if one is created by testing for the existence of your .pdf expected file
 * but you also need to check the return code of the executable to
 * determine if something unexpected happened.
 * most things that get thrown are cuased by a file does not exist,
 * however the conversion may fail without any known exception. but the
 * return code will be non-zero.
 */
public class PS2PDFold extends OpBase {
  /**
   * Checks the Ghostscript executable, the input file and the batch script before running, and
   * throws FileNotFoundException for the first one that is missing.
   */
  public void execute() throws Exception {
    File exePdf = new File(Properties.get(Names.GS_PS2PDF_EXE));
    if (!exePdf.exists()) {
      throw new FileNotFoundException("executable file does not exist: " + exePdf.getAbsolutePath());
    }
    File f = new File(getInputFileName());
    if (!f.exists()) {
      throw new FileNotFoundException("Input file does not exist: " + f.getPath());
    }
    File exe = new File(Properties.get(Names.BIN_DIR) + Names.PATH_SEPARATOR + "pdf" + Names.PATH_SEPARATOR + "convertPS2PDF.bat");
    if (!exe.exists()) {
      throw new FileNotFoundException("PS2PDF executable file does not exist: " + exe.getAbsolutePath());
    }
    ExecShell shell = new ExecShell();
    shell.setExecutable(exe.getAbsolutePath());
    shell.setWorkingDirectory(exe.getParentFile());
    // The argument order must match what convertPS2PDF.bat expects. The colour option is read from
    // the properties.
    shell.addCommandLineArgument(exe.getParent()); // called with: BIN_DIR PS2PDF_EXE INPUT OUTPUT COLOR
    shell.addCommandLineArgument(exePdf.getAbsolutePath());
    shell.addCommandLineArgument(getInputFileName());
    shell.addCommandLineArgument(getOutputFileName());
    if (getInColor()) {
      shell.addCommandLineArgument(Properties.get(Properties.colorPDF));
    }
    else {
      shell.addCommandLineArgument(Properties.get(Properties.blackWhitePDF));
    }
    shell.execute();
    // A non-zero exit code is only stored. No exception is thrown, so callers must check
    // getExitCode.
    setExitCode(shell.waitFor());
    // By default the input is deleted after every run, whatever the exit code.
    if (this.deleteInput) {
      f.delete();
    }
  }

  public boolean getInColor() {
    return inColor;
  }

  public void setInColor(boolean value) {
    inColor = value;
  }
  private boolean inColor = false;

  public String getInputFileName() {
    return inputFileName;
  }

  public void setInputFileName(String name) {
    this.inputFileName = name;
  }
  private String inputFileName = null;

  public String getOutputFileName() {
    return outputFileName;
  }

  public void setOutputFileName(String name) {
    this.outputFileName = name;
  }
  private String outputFileName = null;

  public boolean getDeleteInput() {
    return deleteInput;
  }

  public void setDeleteInput(boolean value) {
    this.deleteInput = value;
  }
  private boolean deleteInput = true;

  /**
   * A non-zero exit status indicates that something went terribley wrong.
   * The actual return value is the exit code of the executable.
   */
  public int getExitCode() {
    return exitCode;
  }

  private void setExitCode(int code) {
    this.exitCode = code;
  }
  /**
   * Starts at 0, so the exit code reads as success before execute runs.
   */
  private int exitCode = 0;
}
// END OF FILE
