/*
 * Stand-in for the Agile connector programs the exec route runs (stubs/bin/agile/bin/connector):
 *   publish INSTRUCTION RESPONSE  publishes the bill (agile data) in the instruction file through the
 *                                 connector (AgileConnectorPub, as the settings' user) and writes the result XML;
 *   attach INSTRUCTION RESPONSE   attaches the file the instruction (url, username, password, partnumber,
 *                                 file) names to the item through the Agile SDK stand-in.
 * Exits with 0 when done, 1 on failure (the response then holds the error).
 */
package com.jalvono.zws.connector;

import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IItem;
import com.jalvono.api.ItemConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Properties;

public class ConnectorProgram {
    public static void main(String[] args) throws Exception {
        String response;
        boolean done = false;
        try {
            if ("publish".equals(args[0])) {
                AgileConnectorPub ac = new AgileConnectorPub();
                StringBuffer result = ac.init() ? ac.publish(new FileInputStream(args[1])) : null;
                ac.disconnect();
                done = null != result;
                response = done ? result.toString() : "<error message=\"" + ac.getErrorMessage() + "\"/>";
            } else {
                Properties p = new Properties();
                p.load(new FileInputStream(args[1]));
                HashMap params = new HashMap();
                params.put(AgileSessionFactory.USERNAME, p.getProperty("username"));
                params.put(AgileSessionFactory.PASSWORD, p.getProperty("password"));
                IAgileSession session = AgileSessionFactory.getInstance(p.getProperty("url")).createSession(params);
                IItem item = (IItem) session.getObject(AgileConnector.ITEM, p.getProperty("partnumber"));
                if (null == item)
                    throw new Exception("No such item: " + p.getProperty("partnumber"));
                item.getTable(ItemConstants.TABLE_ATTACHMENTS).createRow(new File(p.getProperty("file")));
                session.close();
                done = true;
                response = "<attached number=\"" + p.getProperty("partnumber") + "\"/>";
            }
        } catch (Exception e) {
            response = "<error message=\"" + e.getMessage() + "\"/>";
        }
        FileWriter out = new FileWriter(args[2]);
        out.write(response);
        out.close();
        System.exit(done ? 0 : 1);
    }
}
