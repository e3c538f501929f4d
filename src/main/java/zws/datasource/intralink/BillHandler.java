/*
 * Declares a SAX handler that overrides nothing, keeping DefaultHandler's no-op callbacks.
 */
package zws.datasource.intralink;

import org.xml.sax.helpers.DefaultHandler;

public class BillHandler extends DefaultHandler {

}
