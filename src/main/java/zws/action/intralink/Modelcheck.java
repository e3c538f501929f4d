package zws.action.intralink;

public class Modelcheck extends IntralinkAction {
  private String outputDir;
  private String inputPath;

  public void execute() throws Exception {
    getDatasource();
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
