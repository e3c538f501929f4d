/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): opens sessions with the stand-in server (Store);
 * whatever URL is given, the server is the one kept on this machine.
 */
package com.jalvono.api;

import java.util.Map;

public class AgileSessionFactory {
    public static final Integer USERNAME = new Integer(1);
    public static final Integer PASSWORD = new Integer(2);

    private AgileSessionFactory(String url) {
        this.url = url;
    }

    public static AgileSessionFactory getInstance(String url) {
        return new AgileSessionFactory(url);
    }

    public IAgileSession createSession(Map params) throws APIException {
        Object user = params.get(USERNAME);
        if ((null == user) || "".equals(user.toString().trim()))
            throw new APIException(ExceptionConstants.API_SESSION, "No user name for " + url);
        return new Session(user.toString());
    }

    private String url;
}
