// Stand-in for the Millennial Media (legacy) Android SDK's banner view com.millennialmedia.android.MMAdView.
// The ad service is not rebuilt: the view keeps the ad id and settings it is given and shows no ad.
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {

    final String apid;
    final String adType;
    final int refreshInterval;
    final Hashtable<String, String> metaValues;
    private boolean halted;

    public MMAdView(Activity context, String apid, String adType, int refreshInterval,
            Hashtable<String, String> metaValues, boolean accelerate) {
        super(context);
        this.apid = apid;
        this.adType = adType;
        this.refreshInterval = refreshInterval;
        this.metaValues = metaValues;
        Log.i("MMAdView", "ad request for apid " + apid + ": no ad");
    }

    /** Stops the ad refresh. */
    public void halt() {
        halted = true;
    }
}
