/*
 * Parses an XML stream into a DOM and inserts an xml-stylesheet processing instruction for each
 * registered stylesheet before the root element. It then transforms the document with the
 * stylesheet the factory associates with those instructions and returns the output text. Each
 * registered name is resolved to a URL string by find. The registration list persists across calls
 * to styleXML, so stylesheets accumulate.
 */
package zws.xml.xslt;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Styles an XML stream with the stylesheet its xml-stylesheet processing instruction
 * names (the ones added here are put before its root element). A stylesheet is looked
 * for as a URL, a file, and then on the class path.
 */
public class Stylizer {

    public void addProcessingInstruction(String stylesheet) {
        stylesheets.add(stylesheet);
    }

    public StringBuffer styleXML(InputStream in) throws Exception {
        DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();
        // A document carrying a DOCTYPE declaration fails to parse instead of loading a DTD.
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = builder.newDocumentBuilder().parse(in);
        for (Iterator i = stylesheets.iterator(); i.hasNext();) {
            String pi = "type=\"text/xsl\" href=\"" + find((String) i.next()) + "\"";
            doc.insertBefore(doc.createProcessingInstruction("xml-stylesheet", pi), doc.getDocumentElement());
        }
        TransformerFactory factory = TransformerFactory.newInstance();
        // An empty value permits no protocol, so external DTDs are not fetched during the
        // transform.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        Source xsl = factory.getAssociatedStylesheet(new DOMSource(doc), null, null, null);
        // Without an associated stylesheet, the identity transform copies the document unchanged.
        Transformer t = (null == xsl) ? factory.newTransformer() : factory.newTransformer(xsl);
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.getBuffer();
    }

    // the URL of the stylesheet
    private static String find(String href) throws TransformerException {
        try {
            File f = new File(href);
            if (f.isFile()) {
                return f.toURI().toString();
            }
            // Resolution order is an existing local file, then a class path resource, then the
            // href as an absolute URL; a malformed URL surfaces as a TransformerException.
            URL url = Stylizer.class.getClassLoader().getResource(href);
            return (null == url) ? new URL(href).toString() : url.toString();
        } catch (Exception e) {
            throw new TransformerException("Stylesheet not found: " + href, e);
        }
    }

    private Vector stylesheets = new Vector();
}
