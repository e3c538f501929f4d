/*
 * Prepares a list-driven import into a workspace. It writes the absolute path of each given File,
 * one per line, to importList.txt, and passes that file, the LDB path, the workspace and the
 * dependency option to mdimpex-import-list.bat. getInstructionFileName stores the list path that
 * setArguments reads, so it must be called first.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import zws.application.server.datasource.Names;
import zws.datasource.intralink.IntralinkSource;
import zws.util.ExecShell;

public class mdimpexImportList extends IntralinkWorkspaceOp {
  protected String getEXEName() { return "mdimpex-import-list.bat"; }

  protected String getInstructionFileName(File f) {
    importListFileName = f.getAbsolutePath() + Names.PATH_SEPARATOR + 
      "importList.txt";
    return importListFileName;
  }
  protected String getOutputFileName(File f) {
    // No output file is named for this operation.
    return null;
  }

  public void setArguments(ExecShell shell) {
    shell.addCommandLineArgument(getLDBLocation().getAbsolutePath());
    shell.addCommandLineArgument(importListFileName);
    shell.addCommandLineArgument(getWorkspaceName());
    shell.addCommandLineArgument(getDependencies());
  }

  protected void writeWorkspaceInstruction() throws IOException {}

  protected void createInstructionFile(String filename) throws Exception {
    File instructionFile = new File(filename);
    // Removing any old list keeps stale paths from surviving a shorter rewrite.
    instructionFile.delete();
    FileWriter outFile = null;
    try {
      instructionFile.createNewFile();
      outFile = new FileWriter(instructionFile);

      // An unset fileList fails here; the exception is printed and rethrown, and the finally block
      // still closes the writer already opened.
      Iterator i = getFileList().iterator();
      File f = null;

      while(i.hasNext()) {
	// Elements must be File objects. A relative File such as parts/a.prt is written as its
	// absolute path, resolved against the current directory.
	f = (File)i.next();
	outFile.write(f.getAbsolutePath());
	outFile.write(Names.NEW_LINE);
      }
    } catch(Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (null != outFile) { outFile.close(); }
    }
  }

  /** Getters and setters **/
  
  public Collection getFileList() { return fileList; }
  public void setFileList(Collection c) { fileList = c; }

  public String getDependencies() { return dependencies; }
  public void setDependencies(String s) { dependencies = s; }

  /** Private variables **/

  private String importListFileName = null;
  private Collection fileList = null;
  private String dependencies = IntralinkSource.NO_DEPENDENCIES;
}
