package com.jalvono.zws.connector;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An item of the agile data being published: its number, revision, quantity in
 * its parent, the values of its mapped attributes, its children and the messages
 * publishing it gave.
 */
public class XMLItem
{
    /** reads an item of the form &lt;item Partnumber="" Revision="" quantity=""&gt; */
    public void setAttributes(Element item)
    {
        itemNumber = item.getAttributeValue("Partnumber");
        revision = item.getAttributeValue("Revision");
        setQuantity(item);
    }

    /** reads an item of the form &lt;item number="" revision="" quantity="" ...&gt; and the attributes the mapping names */
    public void setAttributes(Element item, XMLMapping mapper)
    {
        itemNumber = item.getAttributeValue("number");
        revision = item.getAttributeValue("revision");
        setQuantity(item);
        for (Iterator i = item.getAttributes().iterator(); (null != mapper) && i.hasNext();)
        {
            Attribute a = (Attribute) i.next();
            XMLAttribute att = mapper.getXMLPartAttribute(a.getName());
            XMLAttribute[] fileAtts = mapper.getXMLFileAttributes(); // else the file attribute (ex. name -> CAD Name)
            for (int f = 0; (null == att) && (null != fileAtts) && (f < fileAtts.length); f++)
                if (fileAtts[f].getAttrName().equals(a.getName()))
                    att = fileAtts[f];
            if (null != att)
                values.put(att, a.getValue());
        }
    }

    private void setQuantity(Element item)
    {
        String q = item.getAttributeValue("quantity");
        quantity = ((null == q) || "".equals(q.trim())) ? "1" : q.trim();
    }

    public String getItemNumber() { return itemNumber; }
    public String getRevision() { return revision; }
    public String getQuantity() { return quantity; }

    /** @return the mapped attributes (XMLAttribute) and their values */
    public Map getValues() { return values; }

    public XMLItem[] getChildren() { return children; }
    public void setChildren(XMLItem[] items) { children = items; }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String s) { errorMessage = s; }

    public String getInfoMessage() { return infoMessage; }
    public void setInfoMessage(String s) { infoMessage = s; }

    public String getBomMessage() { return bomMessage; }
    public void setBomMessage(String s) { bomMessage = s; }

    private String itemNumber = null;
    private String revision = null;
    private String quantity = "1";
    private Map values = new LinkedHashMap();
    private XMLItem[] children = null;
    private String errorMessage = null;
    private String infoMessage = null;
    private String bomMessage = null;
}
