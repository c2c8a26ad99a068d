package com.garrotor.advert.d;

import android.content.Context;
import android.support.annotation.NonNull;

public final class PayloadSettings extends TypedPreferences<PayloadPrefs> {

    PayloadSettings(@NonNull Context context) {
        super(context, PayloadPrefs.class);
    }

    public boolean isDeliverInBackground() {
        return getBoolean("PayloadManager.DeliverInBackground", false, true);
    }

    public int getDeliveryFailCount() {
        return getInt("PayloadManager.DeliveryFailCount", 0, true);
    }

    public long getNextEventTime(int feed) {
        return getLong("PayloadManager.NextEventTime" + feed, -1L, true);
    }

    public long getMillisUntilNextEvent(int feed) {
        long nextTime = getNextEventTime(feed);
        if (nextTime > 0) {
            nextTime -= System.currentTimeMillis();
        }
        return nextTime;
    }

    public boolean isLatEnabled(int feed) {
        return getBoolean("PayloadHandler.LAT" + feed, false, true);
    }

    @Override
    String getPrefsName() {
        return "PayloadManager.Settings";
    }

    @Override
    String getStorageName() {
        return "gfhhgfajklsa";
    }
}
