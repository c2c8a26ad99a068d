package com.garrotor.advert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ServiceUtils {
    private ServiceUtils() {
    }

    /**
     * @return the app's partner keyword, from the meta-data "com.garrotor.advert.PartnerKeyword" of its manifest
     */
    public static String getPartnerKeyword(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("com.garrotor.advert.PartnerKeyword") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
