package zws.printer;

/**
 * A printer a node prints to: its alias name, the path (device name) the
 * print commands address, its driver name and port.
 */
public interface Printer {

    public String getName();

    public String getPath();

    public String getDriverName();

    public String getPort();
}
