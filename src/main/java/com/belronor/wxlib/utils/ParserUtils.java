package com.belronor.wxlib.utils;

public final class ParserUtils {

    private ParserUtils() {
    }

    /**
     * @return the number the text holds, the default if it holds none
     */
    public static int intValue(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
