package com.garrotor.advert;

import android.net.Uri;

public interface AdClickedListener {
    /**
     * @return true if the click is handled, false to let the SDK open the link
     */
    boolean onAdClicked(Ad ad, Uri link);
}
