/*
 * Builds Metadata objects from the SAX parse events of an XML document. Each metadata element
 * becomes a component, and instance and sub-component elements become family-instance and
 * sub-component wrappers around metadata read from their attributes. Elements still open are kept
 * on a stack, so startElement pushes and endElement pops in document order. A popped element with
 * nothing below it on the stack is a root and goes to the results collection; otherwise it is
 * attached to the element beneath it. With readRootComponentsOnly set, instance and sub-component
 * elements are neither pushed nor popped, so only metadata elements are collected.
 */
package zws.datasource.pkg;

import java.util.Collection;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.MetadataFamilyInstance;
import zws.data.MetadataFamilyInstanceBase;
import zws.data.MetadataSubComponent;
import zws.data.MetadataSubComponentBase;
import zws.origin.Origin;
import zws.origin.OriginMaker;

public class MetadataHandler extends DefaultHandler
{
    //==================================================================================================================
    // Public methods
    //==================================================================================================================

    public void startElement(String uri, String name, String qName, Attributes atts)
        throws SAXException
    {
        // start a new metadata component
        if (qName.equalsIgnoreCase("metadata"))
        { pushComponent(atts); }


        // bow out now, if we only want root component(s)
        if (readRootComponentsOnly) { return; }


        // start a new Instance
        if (qName.equalsIgnoreCase("instance"))
        { pushInstance(atts); }

        // start a new Subcomponent
        else if (qName.equalsIgnoreCase("sub-component"))
        { pushSubComponent(atts); }
    }

    /**
     * Runs for every closing element, but only the three element names that startElement pushes
     * are popped here, which keeps pushes and pops balanced.
     */
    public void endElement(String uri, String name, String qName)
    {
        if (qName.equalsIgnoreCase("metadata") ||
            qName.equalsIgnoreCase("instance") ||
            qName.equalsIgnoreCase("sub-component"))
        {
            // In root-only mode, instance and sub-component elements were never pushed, so popping
            // for them would remove the wrong entry.
            if (! qName.equalsIgnoreCase("metadata") && readRootComponentsOnly)
            { return; }

            // get the metadata, and the parent, if it is there...
            Metadata parent = null;
            // Because elements nest, the element being closed is always on top of the stack, and
            // the entry below it, if any, is the enclosing element.
            Metadata m = (Metadata) stack.pop();
            if (! stack.isEmpty())
            { parent = (Metadata) stack.peek(); }

            // add the metadata component to the collection, or the parent
            if (null == parent)
            { components.add(m); }
            else
            {
                // The type chosen when the entry was pushed decides whether it joins the parent's
                // family instances or its sub-components.
                if (m instanceof MetadataFamilyInstance)
                { parent.addFamilyInstance((MetadataFamilyInstance) m); }

                else if (m instanceof MetadataSubComponent)
                { parent.addSubComponent((MetadataSubComponent) m); }
            }
        }
    }

    /**
     * Any failure while reading attributes, such as an origin that cannot be materialized, is
     * wrapped in a SAXException so the parser stops with it.
     */
    private void pushComponent(Attributes atts)
        throws SAXException
    {
        try {
            Metadata data = unmarshallComponent(atts);
            stack.push(data);
        }
        catch (Exception e)
        { throw new SAXException(e); }
    }

    private void pushInstance(Attributes atts)
        throws SAXException
    {
        try {
            Metadata data = unmarshallComponent(atts);
            // The attribute metadata is wrapped so that endElement can tell by its type that this
            // entry belongs to the parent's family instances.
            MetadataFamilyInstanceBase member = new MetadataFamilyInstanceBase(data);
            stack.push(member);
        }
        catch (Exception e)
        { throw new SAXException(e); }
    }

    private void pushSubComponent(Attributes atts)
        throws SAXException
    {
        try {
            Metadata data = unmarshallComponent(atts);
            MetadataSubComponentBase sub = new MetadataSubComponentBase(data);

            // Quantity defaults to 1 when the element has no quantity attribute. For example,
            // quantity="4" gives 4, while a non-numeric value throws NumberFormatException, which
            // is passed on as a SAXException.
            int q = 1;
            if (null != data.get("quantity"))
            { q = Integer.valueOf(data.get("quantity")).intValue(); }

            sub.setQuantity(q);
            stack.push(sub);
        }
        catch (Exception e)
        { throw new SAXException(e); }
    }

    /**
     * Copies every attribute into a new MetadataBase under its qualified name. An attribute named
     * origin, in any letter case, is instead turned into an Origin object and set as the
     * metadata's origin.
     */
    protected Metadata unmarshallComponent(Attributes atts)
        throws Exception
    {
        MetadataBase data = new MetadataBase();

        for (int idx = 0; idx < atts.getLength(); idx++)
        {
            String key = atts.getQName(idx);
            String value = atts.getValue(idx);
            if (key.equalsIgnoreCase("origin"))
            {
                Origin o = OriginMaker.materialize(value);
                data.setOrigin(o);
            }
            else
            { data.set(key, value); }
        }

        return data;
    }

    /**
     * Turns six dot-separated integers into year/month/day hour:minute:second text. For example,
     * "1.02.3.4.05.6" becomes "1/2/3 4:5:6", because Integer.valueOf drops leading zeros. Fewer
     * than six tokens makes nextToken throw NoSuchElementException, and a non-numeric token throws
     * NumberFormatException.
     */
    private String convertDottedDate(String dottedDate)
    {
        // grab date tokens
        StringTokenizer tokens = new StringTokenizer(dottedDate, ".");
        int Y = Integer.valueOf(tokens.nextToken()).intValue();
        int M = Integer.valueOf(tokens.nextToken()).intValue();
        int D = Integer.valueOf(tokens.nextToken()).intValue();
        int h = Integer.valueOf(tokens.nextToken()).intValue();
        int m = Integer.valueOf(tokens.nextToken()).intValue();
        int s = Integer.valueOf(tokens.nextToken()).intValue();


        // construct the date string
        StringBuffer b = new StringBuffer("");
        b.append(Y).append("/");
        b.append(M).append("/");
        b.append(D).append(" ");
        b.append(h).append(":");
        b.append(m).append(":");
        b.append(s);

        return b.toString();
    }

    //==================================================================================================================
    // ACCESSORS
    //==================================================================================================================

    public Collection getResults()
    { return components; }

    public boolean getReadRootComponentsOnly()
    { return readRootComponentsOnly; }

    /**
     * Takes effect only for elements parsed after the call, so it belongs before parsing starts.
     */
    public void setReadRootComponentsOnly(boolean b)
    { readRootComponentsOnly = b; }

   //==================================================================================================================
    // Instance variables
    //==================================================================================================================

    private Collection components = new Vector();
    /**
     * Holds the Metadata entries of elements that are opened but not yet closed, with the
     * innermost on top.
     */
    private Stack stack = new Stack();
    private static String delim = "|";
    private boolean readRootComponentsOnly = false;
}
