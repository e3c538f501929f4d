/*
 * A settable holder for the four values the Printer interface reads; every field starts null, so
 * each getter answers null until its setter runs, and no value is checked or normalized.
 */
package zws.printer;

public class PrinterBase implements Printer {

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        path = value;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String value) {
        driverName = value;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String value) {
        port = value;
    }

    private String name = null;
    private String path = null;
    private String driverName = null;
    private String port = null;
}
