package zws.application.server.datasource;

/**
 * The names of the attributes configured in the designstate.properties
 * that are used by the datasources, their operations and converters.
 */
public class Names extends zws.application.server.designstate.Names {
  public static String APP_DIR = "app-dir";
  public static String ENV_DIR = "env-dir";
  public static String PATH_PACKAGE_ROOT = "path-package-root";

  // converters and printers
  public static String GS_PS2PDF_EXE = "gs-ps2pdf-exe";
  public static String PS_PRINT_APP = "ps-print-app";
  public static String PDF_PRINT_APP = "pdf-print-app";
  public static String PDFSTAMP_FONT_COLOR = "pdfstamp-font-color";
  public static String PDFSTAMP_FONT_SIZE = "pdfstamp-font-size";
  public static String PDFSTAMP_X_POSITION = "pdfstamp-x-position";
  public static String PDFSTAMP_Y_POSITION = "pdfstamp-y-position";
  public static String PDFSTAMP_ANGLE = "pdfstamp-angle";
  public static String PDFSTAMP_OPACITY = "pdfstamp-opacity";

  // document downloads
  public static String DOWNLOAD_REPOSITORY = "download-repository";
  public static String DOWNLOAD_SERVER_PROTOCOL = "download-server-protocol";
  public static String DOWNLOAD_SERVER_PORT = "download-server-port";
  public static String DOWNLOAD_SERVER_PATH = "download-server-path";

  // agile publishing
  public static String PUBLISH_TO_AGILE_ENABLED = "publish-to-agile-enabled";
  public static String xsltAGILE_DATA = "xslt-agile-data";
}
// END OF FILE
