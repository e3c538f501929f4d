/*
 * Compares printer names ignoring case and breaks ties such as "Lab" against "lab" by
 * case-sensitive order, so only identical names compare equal.
 */
package zws.printer;

import java.util.Comparator;

/**
 * Orders printers by their names, ignoring case.
 */
public class PrinterOrderComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        String n1 = ((Printer) o1).getName();
        String n2 = ((Printer) o2).getName();
        int c = n1.compareToIgnoreCase(n2);
        return 0 == c ? n1.compareTo(n2) : c;
    }
}
