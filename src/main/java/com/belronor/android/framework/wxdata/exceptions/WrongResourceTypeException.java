package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when the server answers with a resource of an unexpected type (e.g. an HTML page instead of XML).
 */
public class WrongResourceTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public WrongResourceTypeException(String message) {
        super(message);
    }
}
