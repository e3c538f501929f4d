/*
 * Runs a model check on one workspace component through ModelCheck.bat and keeps the text report.
 * createInstructionFile opens the writer before calling writeWorkspaceInstruction, which emits an
 * mdlcheck element. handleResponse later reads the report file back whole.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.util.ExecShell;

public class ModelCheck extends IntralinkWorkspaceOp {
  protected String getEXEPath() {
    return getConnectorPath() + Names.PATH_SEPARATOR + "ModelCheck.bat";
  }

  protected void handleResponse(String outputFilename)
    throws Exception {
    File report = new File(outputFilename);
    // A missing report is the only failure detected here; an existing but empty report is stored
    // as an empty string.
    if (!report.exists()) throw new Exception("ModelCheck Failure");
    resetStorage();
    // Storage is reset and reinitialized with an empty Vector before the report text, decoded as
    // ISO-8859-1, is stored as one string.
    initializeStorage(new java.util.Vector());
    store(new String(java.nio.file.Files.readAllBytes(report.toPath()), "ISO-8859-1"));
  }

  protected void createInstructionFile(String filename) 
    throws Exception {
    File f = new File(filename);
    if (f.exists()) f.delete();
    try {
      f.createNewFile();
      instructionFile = new FileWriter(f);
      String endl = Names.NEW_LINE;
      writeWorkspaceInstruction();
      instructionFile.write(endl);
      instructionFile.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (null != instructionFile) { instructionFile.close(); }
    }
  }

  /**
   * Arguments are positional: LDB path, then workspace name, then component name, which stays null
   * until setComponentName is called.
   */
  public void setArguments(ExecShell shell) {
    shell.addCommandLineArgument(getLDBLocation().getAbsolutePath());
    shell.addCommandLineArgument(getWorkspaceName());
    shell.addCommandLineArgument(getComponentName());
  }

  protected void writeWorkspaceInstruction() 
    throws IOException {
    String proE = Properties.get("proe-exe");
    openTag("mdlcheck");
    writeParameter("name", getComponentName());
    writeParameter("workspace", getWorkspaceName());
    writeParameter("output", workingDir.getAbsolutePath());
    // start_pro comes from the proe-exe application property, and output points at the working
    // directory.
    writeParameter("start_pro", proE);
    closeTag();
  }
  

  /** Getters and setters **/

  public String getComponentName() { return componentName; }
  public void setComponentName(String s) { componentName = s; }

  /** Private variables **/

  private String componentName = null;
  private String outputDir = null;
  private String inputPath = null;
  private String startPro = null;
  
}
