package com.jalvono.zws.connector;

import com.jalvono.api.APIException;
import com.jalvono.api.IItem;
import com.jalvono.api.ItemConstants;

import java.io.InputStream;

/**
 * Publishes agile data (a bill: items with their children) into Agile, creating
 * the parts missing there when the settings say so (create-parts=YES), and answers
 * each item with its message:
 * <pre>&lt;agile-data&gt;&lt;metadata number="" revision="" message="" message-type="information|error"&gt;...&lt;/agile-data&gt;</pre>
 */
public class AgileConnectorPub extends AgileConnector
{
    public AgileConnectorPub()
    {
        super("AgileConnectorPub");
    }

    /** @return the result XML, or null when the data could not be published (see getErrorMessage()) */
    public StringBuffer publish(InputStream agileData)
    {
        if (null == session)
        {
            errorMessage = "Not connected.";
            return null;
        }
        try
        {
            XMLMapping mapper = new XMLMapping(locate(settings.getProperty("mapping")));
            mapper.loadAttrMapping();
            IntralinkParserPub parser = new IntralinkParserPub(logger, this, mapper);
            XMLItem[] items = parser.parseItems(agileData, settings.getProperty("create-parts", "NO"));
            if (null == items)
            {
                errorMessage = "The agile data could not be read.";
                return null;
            }
            StringBuffer result = new StringBuffer("<agile-data>");
            for (int idx = 0; idx < items.length; idx++)
                append(result, items[idx]);
            return result.append("</agile-data>");
        }
        catch (Exception ex)
        {
            errorMessage = "Publishing failed: " + ex;
            logger.error(errorMessage);
            return null;
        }
    }

    private void append(StringBuffer result, XMLItem item)
    {
        if (null == item)
            return;
        boolean error = null != item.getErrorMessage();
        result.append("<metadata number=\"").append(escape(item.getItemNumber()))
              .append("\" revision=\"").append(escape(item.getRevision()))
              .append("\" message=\"").append(escape(error ? item.getErrorMessage() : item.getInfoMessage()))
              .append("\" message-type=\"").append(error ? "error" : "information").append("\">");
        for (int idx = 0; (null != item.getChildren()) && (idx < item.getChildren().length); idx++)
            append(result, item.getChildren()[idx]);
        result.append("</metadata>");
    }

    private static String escape(String s)
    {
        if (null == s)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** creates a part of the class given (or else the settings' part-class) with its description */
    public IItem agileCreatePart(String itemNumber, String agileClass, String description) throws APIException
    {
        if (null == agileClass)
            agileClass = settings.getProperty("part-class", "Part");
        IItem item = (IItem) session.createObject(session.getAdminInstance().getAgileClass(agileClass).getId(), itemNumber);
        if ((null != description) && !"".equals(description.trim()))
            item.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, description);
        return item;
    }
}
