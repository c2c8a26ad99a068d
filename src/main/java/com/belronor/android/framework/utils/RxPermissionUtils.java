package com.belronor.android.framework.utils;

import android.Manifest;

/**
 * The permissions the screens ask for together.
 */
public final class RxPermissionUtils {

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    public static final String[] MEDIA_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private RxPermissionUtils() {
    }
}
