package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isLocationPermissionsGranted(Context context) {
        return isGranted(context, RxPermissionUtils.LOCATION_PERMISSIONS);
    }

    public static boolean isMediaPermissionsGranted(Context context) {
        return isGranted(context, RxPermissionUtils.MEDIA_PERMISSIONS);
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
