package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Looks up resources by name, and colour helpers.
 */
public class ResourceUtils {

    private static final String DRAWABLE = "drawable";
    private static final String STRING = "string";

    /**
     * @return id of the drawable with the given name, or 0 if there is none
     */
    public static int getImageResourceId(String name, Context context) {
        return getResourceId(name, DRAWABLE, context);
    }

    /**
     * @return the drawable with the given name, or null if there is none
     */
    public static Drawable getResourceDrawable(String name, Context context) {
        final int id = getImageResourceId(name, context);
        return (id != 0) ? context.getResources().getDrawable(id) : null;
    }

    /**
     * @return the string with the given name, or null if there is none
     */
    public static String getString(String name, Context context) {
        final int id = getResourceId(name, STRING, context);
        return (id != 0) ? context.getString(id) : null;
    }

    /**
     * @return the resource name of a file name: without its folders and extension ("img/logo.png" gives "logo")
     */
    public static String getResourceBaseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        final int dot = name.indexOf('.');
        return (dot >= 0) ? name.substring(0, dot) : name;
    }

    /**
     * @return the color with its alpha replaced by the given alpha (0-255)
     */
    public static int applyAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * @return the opaque color seen when the color is laid over the background color
     */
    public static int blendColors(int color, int background) {
        final float a = Color.alpha(color) / 255f;
        return Color.rgb(
                Math.round(Color.red(color) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(color) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(color) * a + Color.blue(background) * (1 - a)));
    }

    /**
     * @return black or white, whichever reads better on the background color
     */
    public static int getTextColor(int background) {
        final int luminance = (Color.red(background) * 299 + Color.green(background) * 587
                + Color.blue(background) * 114) / 1000;
        return (luminance > 128) ? Color.BLACK : Color.WHITE;
    }

    private static int getResourceId(String name, String type, Context context) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
