package com.garrotor.advert.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean hasLocationPermission(Context context) {
        return context != null
                && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
