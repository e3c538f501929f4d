/*
 * Imports the file at inputPath into a newly created Intralink workspace, model-checks it by file
 * name, and writes the first check result to outputDir as the input name plus ".mc.xml". The
 * workspace is destroyed afterwards, whether or not a step fails.
 */
package zws.action.intralink;

import java.io.File;
import java.io.FileWriter;

import zws.datasource.intralink.op.workspace.Import;
import zws.datasource.intralink.op.workspace.ModelCheck;

public class Modelcheck extends IntralinkAction {
  private String outputDir;
  private String inputPath;

  public void execute() throws Exception {
    getDatasource();
    File input = new File(inputPath);
    // Created before the try, so destroyWorkspace runs only once creation has succeeded.
    createWorkspace();
    try {
      Import load = new Import();
      load.setComponentPath(input.getAbsolutePath());
      run(load);
      ModelCheck check = new ModelCheck();
      check.setComponentName(input.getName());
      run(check);
      FileWriter report = new FileWriter(new File(outputDir, input.getName() + ".mc.xml"));
      try {
        report.write((String) check.getResults().iterator().next());
      } finally {
        report.close();
      }
    } finally {
      destroyWorkspace();
    }
  }

  public void setOutputDir(String dir) {
    outputDir = dir;
  }
  public String getOutputDir() {
    return outputDir;
  }
  public String getInputPath() {
    return inputPath;
  }
  public void setInputPath(String path) {
    inputPath = path;
  }

}
