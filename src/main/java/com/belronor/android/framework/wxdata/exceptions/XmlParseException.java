package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when the server answer is not well-formed XML.
 */
public class XmlParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
