package com.elvitor.android.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tip rule: shown the first time the feature goes unused, then after each 10 times unused, never once used.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureUsageTrackerTest {

    private static int tipsShown(Activity screen, int timesUnused) {
        int tips = 0;
        for (int i = 0; i < timesUnused; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            TenDayDetailsUsageTracker.instance.onFeatureNotInUse(screen);
            if (ShadowDialog.getLatestDialog() != before) {
                tips++;
            }
        }
        return tips;
    }

    @Test
    public void tipShownFirstThenEveryTenthTimeUntilTheFeatureIsUsed() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(1, tipsShown(screen, 1));
        assertEquals(0, tipsShown(screen, 9));
        assertEquals(1, tipsShown(screen, 1));

        TenDayDetailsUsageTracker.instance.onFeatureIsInUse(screen);
        ShadowDialog.reset();
        tipsShown(screen, 25);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
