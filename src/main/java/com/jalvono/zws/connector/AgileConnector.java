/*
 * Reads the connector's settings in the constructor and opens an Agile session from them with init
 * or connect. Item lookups and the attachments test go through that session, so connect must
 * succeed first, and disconnect clears it again. Failures of connecting and of the attachments
 * test are kept in errorMessage. Failures of publishing are kept in the published item's own
 * messages.
 */
package com.jalvono.zws.connector;

import com.jalvono.api.APIException;
import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.ItemConstants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The connection of the Agile connector to the Agile server: its settings
 * (agile-connector.properties: url, username, password, mapping, create-parts,
 * part-class, test-item, test-file) and the Agile work of publishing an item.
 */
public class AgileConnector
{
    /**
     * A failure to find or read the settings is only logged, so settings stays empty and every
     * later getProperty returns null.
     */
    public AgileConnector(String name)
    {
        logger = Logger.getLogger(name);
        try
        {
            // locate gives a URL string, so a file on disk and a class path resource are both
            // opened through URL.openStream.
            InputStream in = new URL(locate(SETTINGS)).openStream();
            try
            {
                settings.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception ex)
        {
            logger.error("Cannot read the settings " + SETTINGS, ex);
        }
    }

    /** connects with the user the settings name */
    public boolean init()
    {
        return connect(settings.getProperty("username"), settings.getProperty("password"));
    }

    /**
     * On failure this returns false, sets errorMessage and leaves the session field as it was.
     */
    public boolean connect(String username, String password)
    {
        try
        {
            HashMap params = new HashMap();
            params.put(AgileSessionFactory.USERNAME, username);
            params.put(AgileSessionFactory.PASSWORD, password);
            session = AgileSessionFactory.getInstance(settings.getProperty("url")).createSession(params);
            return true;
        }
        catch (APIException ex)
        {
            errorMessage = "Cannot connect to " + settings.getProperty("url") + ": " + ex.getMessage();
            logger.error(errorMessage);
            return false;
        }
    }

    public void disconnect()
    {
        // The null check lets disconnect be called when not connected, or twice.
        if (null != session)
            session.close();
        session = null;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public boolean checkItemExistance(String itemNumber) throws APIException
    {
        // The item exists when the session lookup returns an object rather than null.
        return null != agileInitPart(itemNumber);
    }

    public IItem agileInitPart(String itemNumber) throws APIException
    {
        return (IItem) session.getObject(ITEM, itemNumber);
    }

    /**
     * Writes the item's mapped editable attributes and makes its children that are
     * in Agile its BOM.
     */
    public IItem agilePublishBOM(XMLItem pubItem, IItem agileItem)
    {
        try
        {
            // Only the values whose mapping attribute is editable are written; the others are read
            // but not sent to Agile.
            for (Iterator i = pubItem.getValues().entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry) i.next();
                XMLAttribute att = (XMLAttribute) e.getKey();
                if (att.isAttrEditable())
                    agileItem.setValue(att.getAttrAgileConstant(), e.getValue());
            }
            XMLItem[] children = pubItem.getChildren();
            // A null children array leaves the Agile BOM untouched, but an empty array clears it,
            // because the removal loop below still runs.
            if (null != children)
            {
                ITable bom = agileItem.getTable(ItemConstants.TABLE_BOM);
                // The existing rows are removed first, so the BOM is replaced by the children and
                // not added to them.
                for (ITwoWayIterator i = bom.getTableIterator(); i.hasNext();)
                    bom.removeRow((IRow) i.next());
                for (int idx = 0; idx < children.length; idx++)
                {
                    XMLItem child = children[idx];
                    // Null children and children whose BOM message is IGNORE get no row and keep
                    // their message.
                    if ((null == child) || "IGNORE".equals(child.getBomMessage()))
                        continue;
                    Map row = new HashMap();
                    row.put(ItemConstants.ATT_BOM_ITEM_NUMBER, child.getItemNumber());
                    row.put(ItemConstants.ATT_BOM_QTY, child.getQuantity());
                    bom.createRow(row);
                    child.setBomMessage("On the BOM of " + pubItem.getItemNumber() + ".");
                }
            }
            pubItem.setInfoMessage(pubItem.getItemNumber() + " published.");
        }
        catch (APIException ex)
        {
            // The first APIException stops the remaining steps, and this message replaces the info
            // message in the result.
            pubItem.setErrorMessage(pubItem.getItemNumber() + " not published: " + ex.getMessage());
        }
        return agileItem;
    }

    /**
     * Attaches the file the settings name (test-file) to the item they name (test-item)
     * and tells whether the item's attachments list it.
     */
    public boolean testAttachments()
    {
        try
        {
            // The test file is found the same way as the settings. It must resolve to a file URL,
            // or building the File throws, and the catch below reports it.
            File f = new File(new URL(locate(settings.getProperty("test-file"))).toURI());
            ITable attachments = agileInitPart(settings.getProperty("test-item")).getTable(ItemConstants.TABLE_ATTACHMENTS);
            attachments.createRow(f);
            // Success means a row of the item's attachments has the file's name, which is checked
            // after the new row is created.
            for (ITwoWayIterator i = attachments.getTableIterator(); i.hasNext();)
            {
                if (f.getName().equals(((IRow) i.next()).getValue(ItemConstants.ATT_ATTACHMENTS_FILE_NAME)))
                {
                    logger.info("Attached " + f + " to " + settings.getProperty("test-item"));
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            errorMessage = "Attachments test failed: " + ex;
            logger.error(errorMessage);
        }
        return false;
    }

    /** @return the URL of a file, or else of a resource on the class path */
    static String locate(String name) throws Exception
    {
        // A file at that path wins over a class path resource of the same name. For example,
        // agile-connector.properties in the working directory is used before the one on the class
        // path.
        File f = new File(name);
        if (f.exists())
            return f.toURI().toString();
        URL url = AgileConnector.class.getClassLoader().getResource(name);
        if (null == url)
            throw new java.io.FileNotFoundException(name);
        return url.toString();
    }

    static final String SETTINGS = "agile-connector.properties";
    static final Integer ITEM = new Integer(2);

    protected Properties settings = new Properties();
    protected Logger logger;
    protected IAgileSession session = null;
    protected String errorMessage = null;
}
