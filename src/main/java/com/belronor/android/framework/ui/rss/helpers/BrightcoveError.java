package com.belronor.android.framework.ui.rss.helpers;

/**
 * The error that brightcove reports for an item.
 */
public class BrightcoveError {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
