/*
 * Prepares a list-driven export from a workspace. It writes the names of the given Metadata items,
 * one per line, to exportList.txt, and passes that file, the LDB path, the workspace, the export
 * directory and the dependency option to mdimpex-export-list.bat. getInstructionFileName records
 * the list path that setArguments later reads, so it must run first.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import zws.application.server.datasource.Names;
import zws.data.Metadata;
import zws.datasource.intralink.IntralinkSource;
import zws.util.ExecShell;

public class mdimpexExportList extends IntralinkWorkspaceOp {
  protected String getEXEName() { return "mdimpex-export-list.bat"; }

  protected String getInstructionFileName(File f) {
    exportListFileName = f.getAbsolutePath() + Names.PATH_SEPARATOR + 
      "exportList.txt";
    return exportListFileName;
  }
  protected String getOutputFileName(File f) {
    // No output file is named for this operation.
    return null;
  }

  public void setArguments(ExecShell shell) {
    shell.addCommandLineArgument(getLDBLocation().getAbsolutePath());

    shell.addCommandLineArgument(exportListFileName);

    shell.addCommandLineArgument(getWorkspaceName());
    // exportDir must be set before this point, since its absolute path is taken here.
    shell.addCommandLineArgument(getExportDir().getAbsolutePath());
    // Defaults to IntralinkSource.NO_DEPENDENCIES unless setDependencies was called.
    shell.addCommandLineArgument(getDependencies());
  }

  protected void writeWorkspaceInstruction() throws IOException {}

  protected void createInstructionFile(String filename) throws Exception {
    File instructionFile = new File(filename);
    // Deleting first means a shorter list never keeps lines from an older file.
    instructionFile.delete();
    FileWriter outFile = null;
    try {
      instructionFile.createNewFile();
      outFile = new FileWriter(instructionFile);

      Iterator i = getFileList().iterator();
      Metadata m = null;

      while(i.hasNext()) {
	// Each element must be a Metadata. For items named a.prt and b.asm, the file holds a.prt,
	// NEW_LINE, b.asm, NEW_LINE; an empty collection gives an empty file.
	m = (Metadata)i.next();
	outFile.write(m.getName());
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

  public File getExportDir() { return exportDir; }
  public void setExportDir(File f) { exportDir = f; }

  /** Private variables **/

  private String exportListFileName = null;
  private Collection fileList = null;
  private String dependencies = IntralinkSource.NO_DEPENDENCIES;
  private File exportDir = null;
}
