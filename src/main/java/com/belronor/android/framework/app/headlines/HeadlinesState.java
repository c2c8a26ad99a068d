/*
 * Tracks which headline items the user has hidden, using two private SharedPreferences files keyed
 * by each item's unique ID. Dismissing stores the item's expiration time in seconds in the
 * dismissed file, sends a Hide analytics event and clears any ad-hoc push record with the same ID.
 * Reviving moves that stored value to the revealed file. isDismissed only checks whether the key
 * exists, so stored expiration values are never compared with the clock here.
 */
package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;

class HeadlinesState {
    private final WSIApp mWsiApp;

    private final SharedPreferences mDismissedHeadlinesPrefs;
    private final SharedPreferences mRevealedHeadlinesPrefs;

    HeadlinesState(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        mDismissedHeadlinesPrefs = wsiApp.getSharedPreferences("dismissed_headlines", Context.MODE_PRIVATE);
        mRevealedHeadlinesPrefs = wsiApp.getSharedPreferences("revealed_headlines", Context.MODE_PRIVATE);
    }

    public boolean isDismissed(HeadlineItem headlineItem) {
        return headlineItem != null && mDismissedHeadlinesPrefs.contains(headlineItem.getUniqueID());
    }

    void reviveHeadline(String uniqueId) {
        final SharedPreferences.Editor prefsEditor = mRevealedHeadlinesPrefs.edit();

        // -999 marks a missing key, so only an ID that is currently dismissed is copied, with its
        // value unchanged, into the revealed file and then removed from the dismissed one.
        long expirationTime = mDismissedHeadlinesPrefs.getLong(uniqueId, -999L);
        if (expirationTime != -999) {
            prefsEditor.putLong(uniqueId, expirationTime);
            prefsEditor.apply();

            final SharedPreferences.Editor dismissedPrefsEditor = mDismissedHeadlinesPrefs.edit();
            dismissedPrefsEditor.remove(uniqueId);
            dismissedPrefsEditor.apply();
        }
    }

    void markHeadlineDismissed(HeadlineItem headlineItem, int index) {
        if (headlineItem == null) {
            return;
        }

        // Indices on Analytics side should start with 1.
        final String itemId = headlineItem.getUniqueID();
        // The last value is the number of dismissed IDs before this one is added, plus one: with
        // two IDs already stored and index 0, the event carries "1" and "3".
        onAnalyticsEvent(AnalyticEvent.HEADLINE_VISIBILITY, "Hide", String.valueOf(index + 1), String.valueOf(mDismissedHeadlinesPrefs.getAll().size() + 1));

        // Expiration time is stored in seconds
        long expirationTime = headlineItem.getExpirationTimeMillis() / 1000;

        mDismissedHeadlinesPrefs.edit().putLong(itemId, expirationTime).apply();

        if (mWsiApp.getPushManager().getAdHocPushInfo(itemId) != null) {
            mWsiApp.getPushManager().markAdHocDismissed(itemId);
        }
    }

    private void onAnalyticsEvent(final AnalyticEvent event, final String... params) {
        IAnalyticsProvider analyticsProvider = mWsiApp.getAnalyticsProvider();
        if (analyticsProvider != null) {
            analyticsProvider.onEvent(event, params);
        }
    }
}
