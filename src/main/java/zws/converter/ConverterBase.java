package zws.converter;

import java.io.File;
import java.io.FileNotFoundException;

import zws.Server;
import zws.application.Names;
import zws.application.Properties;
import zws.op.OpBase;
import zws.util.ExecShell;

public abstract class ConverterBase extends OpBase {

  protected String getOpType() {
    String type = getClass().getName();
    type = type.substring(type.lastIndexOf('.') + 1);
    // For example, a class named zws.converter.Foo gives "gs-Foo", which is also the working
    // subdirectory name.
    return "gs-" + type; // "gs-<classname>"
  }

  /**
   * The file name of the executable without path.
   * Each subclass needs to specify it.
   */
  protected abstract String getEXEName();

  /** gets the path to the pdf directory under the bin directory
   * that contains the executables
   */
  protected String getBinPath() {
    return Properties.get(Names.BIN_DIR)
            + Names.PATH_SEPARATOR
            + "pdf";
  }

  /** returns the path to the executable file that we will run.
   * the executable file will be stored in a shared directory.
   * However the executable file may or may not change based on the type
   * of the conversion, so we allow the subclass to override the
   * default executable.
   */
  protected String getEXEPath() {
    return getBinPath()
            + Names.PATH_SEPARATOR
            + getEXEName();
  }

  protected abstract void setArguments(ExecShell shell) throws Exception;

  protected void initExecution() throws Exception {
  }

  protected void finishExecution() throws Exception {
  }

  protected void handleResponse() throws Exception {
  }

  /**
   * Order: initExecution, start the executable and wait for it, handleResponse, finishExecution,
   * then cleanup. The hooks therefore see the final exit code.
   */
  public void execute() throws Exception {
    getNewCount();

    initExecution();

    File executable = new File(getEXEPath());
    if (!executable.exists()) {
      throw new FileNotFoundException("executable file does not exist! " + executable);
    }

    workingDir = getWorkingDirectory(executable);
    // run executable file with the given arguments

    ExecShell shell = new ExecShell();
    shell.setExecutable(executable.getAbsolutePath());
    shell.setWorkingDirectory(workingDir);
    // The executable's own directory is always the first argument. Whatever setArguments adds
    // follows it.
    shell.addCommandLineArgument(executable.getParent());
    setArguments(shell);

    shell.execute();
    exitCode = shell.waitFor();

    handleResponse();

    finishExecution();

    // in debug mode the working files are kept
    if (Server.debugMode()) {
      return;
    }

    // we now need to clear out our working general directory of
    // all files left behind. we just simply delete all files
    // in the directory.
    File[] contents = workingDir.listFiles();
    int idx = 0;
    while (idx < contents.length) {
      contents[idx++].delete();
    }
    workingDir.delete();
  }

  /**
   * declares a working directory in which we can run our operation.
   * Under the op type directory of the working directory, this method
   * creates a 'work' directory whose name ends with a new count.
   * @return a File pointer that references a working directory
   */
  private File getWorkingDirectory(File f) {
    // For example: <WORKING_DIR>/gs-Foo/work7. The counter is static and shared by all converters,
    // so concurrent runs get separate directories. It restarts at 1 with the JVM, so an existing
    // directory is reused.
    File workingDir = new File(Properties.get(Names.WORKING_DIR)
            + Names.PATH_SEPARATOR
            + getOpType()
            + Names.PATH_SEPARATOR + "work"
            + getNewCount());
    if (!workingDir.exists()) {
      workingDir.mkdirs();
    }
    return workingDir;
  }
  private static int count = 0;

  private synchronized static int getNewCount() {
    return ++count;
  }

  /**
   * A non-zero exit status indicates that something went terribley wrong.
   * The actual return value is the exit code of the executable.
   */
  public int getExitCode() {
    return exitCode;
  }

  /** will optionally delete the output file if there was an error.
   * by default this option is on unless the debug mode property is set.
   */
  public void setDeleteOutput(boolean value) {
    deleteOutput = value;
  }

  /** returns a boolean indicating if we will delete the output file (if the operation fails) */
  public boolean getDeleteOutput() {
    return deleteOutput;
  }

  /**
   * Read once, when the object is created. A missing property reads as false, so deletion is on.
   */
  private boolean deleteOutput = !Boolean.valueOf(Properties.get(Names.DEBUG_MODE));
  protected File workingDir = null; // path to directory where this operation will run
  /**
   * -999 stays in place until the executable has run.
   */
  private int exitCode = -999; // default non-zero exit status to fail
}
// END OF FILE
