package zws.application;

import java.io.File;

/**
 * This class provides the names of the attributes configured in
 * the designstate.properties that are shared by the whole node,
 * and the delimiters and separators used throughout the server.
 * The Names classes of the server's parts extend this class.
 */
public class Names {
  // the node
  public static String DOMAIN_NAME = "domain-name";
  public static String SERVER_NAME = "server-name";
  public static String SERVER_ADDRESS = "server-address";
  public static String SERVER_PORT = "server-port";
  // where another node is reached: node-address.<server or host name>=host[:port]
  public static String NODE_ADDRESS = "node-address.";
  public static String CENTRAL_SERVER = "central-server";
  public static String DEBUG_MODE = "debug-mode";
  public static String STOP_PACKAGE_IMPORT_ON_ERROR = "stop-package-import-on-error";

  // folders
  public static String BIN_DIR = "bin-dir";
  public static String DATA_DIR = "data-dir";
  public static String LOCAL_DIR = "local-dir";
  public static String TEMP_DIR = "temp-dir";
  public static String WORKING_DIR = "working-dir";

  // separators and delimiters
  public static String NEW_LINE = System.getProperty("line.separator");
  public static String PATH_SEPARATOR = File.separator;
  public static String DELIMITER = ",";
  public static String ORIGIN_DELIMITER = ",";

  // a reference to a field value inside a specification: {field-name}
  public static String VALUE_REF_START = "{";
  public static String VALUE_REF_END = "}";
}
// END OF FILE
