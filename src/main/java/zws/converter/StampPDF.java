/*
 * Overlays a text on an existing PDF by running stamp.bat through the ConverterBase execute
 * sequence. Unset stamp settings are filled from application properties just before the arguments
 * are built. The run fails unless the tool exits with zero and the source file still exists.
 */
package zws.converter;

import java.io.File;

import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.util.ExecShell;

/**
 * stamps a text on top of the pdf
 */
public class StampPDF extends ConverterBase {

  protected String getOpType() {
    return "pdf-stamp"; // this does not use ghostscript, so the default op type of the ConverterBase classes does not fit
  }

  protected String getEXEName() {
    return "stamp.bat";
  }

  /**
   * The script sits under the application directory's pdf-everywhere folder, not the bin/pdf
   * folder used by the base class.
   */
  protected String getBinPath() {
    return Properties.get(Names.APP_DIR)
            + Names.PATH_SEPARATOR + "pdf-everywhere";
  }

  /**
   * ConverterBase.execute calls this after storing the exit code and before clearing the working
   * directory, so throwing here also leaves that directory in place.
   */
  protected void finishExecution() throws Exception {
    //make sure the file is written
    File out = new File(sourceFilePath);
    if (!out.exists() || 0 != getExitCode()){
      throw new Exception("Failed To Stamp: " + out.getAbsolutePath());
    }
  }

  protected void setArguments(ExecShell shell) {
    // Defaults are resolved before any value below is read. After the executable's directory,
    // which the base class adds first, the order is path, text, size, color, x, y, angle, opacity.
    initConfiguration();
    shell.addCommandLineArgument(sourceFilePath);
    shell.addCommandLineArgument(getText());
    shell.addCommandLineArgument("" + getFontSize(), false);
    shell.addCommandLineArgument(getColor(), true);
    shell.addCommandLineArgument("" + getXPosition(), false);
    shell.addCommandLineArgument("" + getYPosition(), false);
    shell.addCommandLineArgument("" + getAngle(), false);
    shell.addCommandLineArgument("" + getOpacity(), false);
  }

  public String getSourceFilePath() {
    return sourceFilePath;
  }

  public void setSourceFilePath(String path) {
    sourceFilePath = path;
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String value) {
    color = value;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int value) {
    fontSize = value;
  }

  public int getXPosition() {
    return xPosition;
  }

  public void setXPosition(int value) {
    xPosition = value;
  }

  public int getYPosition() {
    return yPosition;
  }

  public void setYPosition(int value) {
    yPosition = value;
  }

  public int getAngle() {
    return angle;
  }

  public void setAngle(int value) {
    angle = value;
  }

  public int getOpacity() {
    return opacity;
  }

  public void setOpacity(int value) {
    opacity = value;
  }

  // unset values (null or -8) are taken from the properties
  private void initConfiguration() {
    if (null == color) {
      color = Properties.get(Names.PDFSTAMP_FONT_COLOR);
    }
    // -8 marks an unset value, so a caller cannot request -8 itself; for example, fontSize -8 with
    // the property "12" becomes 12. A non-numeric property throws NumberFormatException out of
    // execute, and resolved values stay in the fields for later runs.
    if (-8 == fontSize) {
      fontSize = Integer.valueOf(Properties.get(Names.PDFSTAMP_FONT_SIZE));
    }
    if (-8 == xPosition) {
      xPosition = Integer.valueOf(Properties.get(Names.PDFSTAMP_X_POSITION));
    }
    if (-8 == yPosition) {
      yPosition = Integer.valueOf(Properties.get(Names.PDFSTAMP_Y_POSITION));
    }
    if (-8 == angle) {
      angle = Integer.valueOf(Properties.get(Names.PDFSTAMP_ANGLE));
    }
    if (-8 == opacity) {
      opacity = Integer.valueOf(Properties.get(Names.PDFSTAMP_OPACITY));
    }
  }

  private String sourceFilePath = null;
  private String text = null;
  private String color = null;
  private int fontSize = -8;
  private int xPosition = -8;
  private int yPosition = -8;
  private int angle = -8;
  private int opacity = -8;
}
// END OF FILE
