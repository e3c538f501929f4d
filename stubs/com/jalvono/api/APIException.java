/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): the error the stand-in server answers with.
 */
package com.jalvono.api;

public class APIException extends Exception {
    public APIException(Integer code, String message) {
        super(message);
        errorCode = code;
    }

    public Object getErrorCode() {
        return errorCode;
    }

    private Integer errorCode;
}
