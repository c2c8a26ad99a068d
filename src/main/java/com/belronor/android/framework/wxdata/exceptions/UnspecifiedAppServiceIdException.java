package com.belronor.android.framework.wxdata.exceptions;

/**
 * Thrown when the application settings hold no service id to build the service URLs with.
 */
public class UnspecifiedAppServiceIdException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnspecifiedAppServiceIdException() {
        super("The application service id is not specified");
    }
}
