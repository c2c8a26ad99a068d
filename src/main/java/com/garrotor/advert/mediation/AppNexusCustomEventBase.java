package com.garrotor.advert.mediation;

import android.app.Activity;
import android.text.TextUtils;

import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;

/**
 * Base of the AppNexus adapters: reads the SDK's extras from the AppNexus targeting keywords.
 */
abstract class AppNexusCustomEventBase {

    /**
     * @param isRefresh whether the partner keyword came with the request; if so, missing extras are not logged
     */
    protected AppNexusExtras getAndValidateExtras(Activity activity, String adapterName, boolean isRefresh, TargetingParameters params) {
        AppNexusExtras extras = new AppNexusExtras();
        if (params == null && !isRefresh) {
            Logger.info(activity.getString(R.string.info_mediation_extrasVerveMissing, adapterName));
        }
        extras.addTargetingKeywords(params);
        return extras;
    }

    /**
     * @return the server parameter, else the partner keyword of the targeting keywords; null if neither is set
     */
    protected String getAndValidatePartnerKeyword(Activity activity, String adapterName, String partnerKeyword, AppNexusExtras extras) {
        if (TextUtils.isEmpty(partnerKeyword)) {
            partnerKeyword = extras.getPartnerKeyword();
        }
        return TextUtils.isEmpty(partnerKeyword) ? null : partnerKeyword;
    }
}
