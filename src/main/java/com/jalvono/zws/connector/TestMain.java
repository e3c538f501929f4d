/*
 * Creates a connector, runs its attachment test, disconnects, and exits with status 0, or exits
 * with -1 before testing if init fails.
 */
package com.jalvono.zws.connector;

public class TestMain
{
    public static void main(String[] args)
    {
            AgileConnector ac = new AgileConnector("test");
            boolean connected = ac.init();
            // Stopping here keeps the test and disconnect from running on an uninitialized
            // connector.
            if( !connected )
                System.exit(-1);
            
                ac.testAttachments();
            
            ac.disconnect();           
            System.exit(0);
    }
}
