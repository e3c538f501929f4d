package com.jalvono.zws.connector;

import com.jalvono.api.IItem;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IntralinkParserPub
{
    String xmlFile = "";
    String parseMode = "";
    Logger logger;
    AgileConnectorPub connector;
    InputStream xmlStream;
    SAXBuilder builder;
    Document xmlDoc;
    XMLMapping mapper = null;

    public IntralinkParserPub(String mode, String file, Logger inlogger, AgileConnectorPub inconnector)
    {
        this.xmlFile = file;
        this.parseMode = mode;
        this.logger = inlogger;
        this.connector = inconnector;

        builder = createBuilder();

    }

    public IntralinkParserPub(String file, Logger inlogger, AgileConnectorPub inconnector)
    {
        this.xmlFile = file;
        this.logger = inlogger;
        this.connector = inconnector;
        builder = createBuilder();

    }

    public IntralinkParserPub(Logger inLogger, AgileConnectorPub inconnector)
    {
        this.logger = inLogger;
        this.connector = inconnector;
        builder = createBuilder();

    }

    public IntralinkParserPub(String file, Logger inlogger, AgileConnectorPub inconnector, XMLMapping map)
    {
        this.xmlFile = file;
        this.logger = inlogger;
        this.connector = inconnector;
        builder = createBuilder();
        this.mapper = map;
    }

    public IntralinkParserPub(Logger inLogger, AgileConnectorPub inconnector, XMLMapping map)
    {
        this.logger = inLogger;
        this.connector = inconnector;
        builder = createBuilder();
        this.mapper = map;
    }

    // parser that does not resolve external entities
    private static SAXBuilder createBuilder()
    {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return saxBuilder;
    }

     /**
      * Parses xmlFile and publishes each direct child of the root as one top-level part, in
      * document order, with one array slot per child. createPartsFlag is passed unchanged to every
      * level of the tree. Any read or parse failure returns null instead of throwing.
      */
     public XMLItem[] parseItems(String createPartsFlag)
    {
        boolean itemExists = false;
        XMLItem publishedItem = null;
        XMLItem[] publishedItems = null;

        try
        {
            this.xmlDoc = builder.build(this.xmlFile); //build the xml doc from the xml file
            Element itemSet = this.xmlDoc.getRootElement();

            List itemList = itemSet.getChildren();
            int itemListSize = itemList.size();
            publishedItems = new XMLItem[itemListSize];

            Iterator itemIter = itemList.iterator();

            int pubIndex = 0;
            while(itemIter.hasNext())
            {
                itemExists=false;
                Element item = (Element) itemIter.next();
                publishedItem = recurseXMLItems(item, createPartsFlag);
                publishedItems[pubIndex]=publishedItem;

                pubIndex++;
            }
            return publishedItems;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same as parseItems(String) but reads from the given stream parameter.
     */
    public XMLItem[] parseItems(InputStream xmlStream, String createPartsFlag)
    {
        boolean itemExists = false;
        XMLItem publishedItem = null;
        XMLItem[] publishedItems = null;
        try
        {
            this.xmlDoc = builder.build(xmlStream); //build the xml doc from the stream
            Element itemSet = this.xmlDoc.getRootElement();

            List itemList = itemSet.getChildren();
            int itemListSize = itemList.size();
            publishedItems = new XMLItem[itemListSize];

            Iterator itemIter = itemList.iterator();

            int pubIndex = 0;
            while(itemIter.hasNext())
            {
                itemExists=false;
                Element item = (Element) itemIter.next();

                publishedItem = recurseXMLItems(item, createPartsFlag);
                publishedItems[pubIndex]=publishedItem;

                pubIndex++;
            }
            return publishedItems;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same walk as recurseXMLItems but keyed on the "Partnumber" attribute and without the mapper.
     * It creates missing parts under the same "YES" rule.
     */
    public XMLItem recurseItems(Element item, String createPartsFlag)
    {
        IItem agileItem = null;
        boolean itemExists = false;
        Vector childNumbers = null;
        XMLItem pubItem = null;
        XMLItem[] pubItemChildren = null;

        try
        {
            String itemNumber = item.getAttributeValue("Partnumber");
            itemExists = this.connector.checkItemExistance(itemNumber);
            if (!itemExists)
            {
                // Reached only for missing parts. A null flag throws here and ends in the error
                // item built by the catch.
                if (createPartsFlag.equalsIgnoreCase("YES"))
                {
                    String itemDescription = item.getAttributeValue("Description");
                    agileItem = connector.agileCreatePart(itemNumber, null, itemDescription);
                }
            }
            else
            {
                agileItem = connector.agileInitPart(itemNumber);
            }

            if (agileItem != null)
            {
                pubItem = new XMLItem();
                pubItem.setAttributes(item);

                List childrenList = item.getChildren();
                int itemListSize = childrenList.size();
                logger.info("pubItem children count itemListSize : " + itemListSize);
                pubItemChildren = new XMLItem[itemListSize];

                Iterator itemIter = childrenList.iterator();
                childNumbers = new Vector();

                int childrenIndex = 0;
                while(itemIter.hasNext())
                {
                    XMLItem pubChild = null;

                    Element childItem = (Element) itemIter.next();
                    pubChild = recurseItems(childItem, createPartsFlag);

                    String childNumber = childItem.getAttributeValue("Partnumber");
                    childNumbers.add(childNumber);

                    pubItemChildren[childrenIndex]=pubChild;

                    logger.info("childrenIndex : " + childrenIndex);
                    childrenIndex++;
                }

                if (pubItemChildren.length>0)
                {
                    logger.info("there are children to add to : " + itemNumber);
                    pubItem.setChildren(pubItemChildren);
                }

                String itemRev = item.getAttributeValue("Revision");
                // call agile publishing

                agileItem = connector.agilePublishBOM(pubItem, agileItem);

            }
            else
            {
                pubItem = new XMLItem();
                pubItem.setAttributes(item);
                pubItem.setErrorMessage("Does not exist in Agile.");
                pubItem.setErrorMessage("Part does not exist in Agile, not able to to create part, out of scope.");
                //out of scope
            }

            return pubItem;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            if (pubItem == null)
            {
                pubItem = new XMLItem();
                pubItem.setAttributes(item);
            }
            pubItem.setErrorMessage(pubItem.getItemNumber() + " not published: " + ex.getMessage());
            pubItem.setBomMessage("IGNORE");
            return pubItem;
        }
    }


    /**
     * Walks one element and its descendants, keyed on the "number" attribute and applying mapper
     * when set. A part not found is created only when createPartsFlag equals "YES" in any letter
     * case. Never throws Exception; failures come back as an item with "IGNORE" as BOM message.
     */
    public XMLItem recurseXMLItems(Element item, String createPartsFlag)
    {
        IItem agileItem = null;
        boolean itemExists = false;
        Vector childNumbers = null;
        XMLItem pubItem = null;
        XMLItem[] pubItemChildren = null;

        try
        {
            String itemNumber = item.getAttributeValue("number");

            logger.info("publishing : " + itemNumber);
            itemExists = this.connector.checkItemExistance(itemNumber);

            if (!itemExists)
            {
                // The flag is read only for missing parts. A null flag therefore throws
                // NullPointerException here alone, which the catch below turns into a "not
                // published" error for that item. Any value other than "YES" leaves agileItem
                // null.
                if (createPartsFlag.equalsIgnoreCase("YES"))
                {
                    // The creation description comes from the "Description" attribute, and null is
                    // passed as the second argument.
                    String itemDescription = item.getAttributeValue("Description");

                    agileItem = connector.agileCreatePart(itemNumber, null, itemDescription);
                }
            }
            else
            {
                agileItem = connector.agileInitPart(itemNumber);
            }

            // Still null if creation was skipped or agileCreatePart returned null. Such a part is
            // then reported as "does not exist" and its children are not visited.
            if (agileItem != null)
            {
                pubItem = new XMLItem();
                pubItem.setAttributes(item, mapper);

                List childrenList = item.getChildren();
                int itemListSize = childrenList.size();
                logger.info("pubItem children count itemListSize : " + itemListSize);
                pubItemChildren = new XMLItem[itemListSize];

                Iterator itemIter = childrenList.iterator();
                childNumbers = new Vector();

                int childrenIndex = 0;
                while(itemIter.hasNext())
                {
                    XMLItem pubChild = null;

                    Element childItem = (Element) itemIter.next();
                    // Children are created or published depth first, before the parent's BOM. Each
                    // slot gets a non-null result.
                    pubChild = recurseXMLItems(childItem, createPartsFlag);

                    pubItemChildren[childrenIndex]=pubChild;
                    childrenIndex++;
                }

                // Leaves never get setChildren. printReport only descends where getChildren() is
                // non-null.
                if (pubItemChildren.length>0)
                {
                    logger.info("there are children to add to : " + itemNumber);
                    pubItem.setChildren(pubItemChildren);
                }

                // call agile publishing
                agileItem = this.connector.agilePublishBOM(pubItem, agileItem);

            }
            else
            {
                pubItem = new XMLItem();
                pubItem.setAttributes(item, mapper);
                pubItem.setErrorMessage("Part does not exist in Agile.");
                pubItem.setInfoMessage("Out of Scope.");
                pubItem.setBomMessage("IGNORE");
                //out of scope
            }

            return pubItem;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            if (pubItem == null)
            {
                pubItem = new XMLItem();
                // When the failure comes before pubItem exists, attributes are read with null in
                // place of mapper.
                pubItem.setAttributes(item, null);
            }
            pubItem.setErrorMessage(pubItem.getItemNumber() + " not published: " + ex.getMessage());
            pubItem.setBomMessage("IGNORE");
            return pubItem;
        }
    }

    //out put report
    public void printOverallReport(XMLItem[] publishedItems)
    {
        int pubItemsCount = publishedItems.length;
        for(int i = 0; i < pubItemsCount; i++)
        {
            XMLItem pubItem = publishedItems[i];
            printReport(pubItem);
        }
    }

    /**
     * Recursive. Each child is logged once under its parent, then again as its own "Pub Item".
     */
    public void printReport(XMLItem pubItem)
    {
        String spacer = "";
        logger.info("Pub Item : " + pubItem.getItemNumber());
        logger.info("InfoMessage : " + pubItem.getInfoMessage());
        logger.info("ErrorMessage : " + pubItem.getErrorMessage());

        XMLItem[] pubChildren = pubItem.getChildren();
        if (pubChildren != null)
        {
            int pubChildrenCount = pubChildren.length;
            logger.info("Pub Item Child count : " + pubChildrenCount);
            logger.info("Begin BOM...");

            for(int i = 0; i < pubChildrenCount; i++)
            {
                XMLItem child = pubChildren[i];
                logger.info("Pub Child Item : " + child.getItemNumber());
                logger.info("BOM Message : " + child.getBomMessage());
                logger.info("ErrorMessage : " + child.getErrorMessage());

                printReport(child);
            }
            logger.info("End BOM...");
        }
    }
}
