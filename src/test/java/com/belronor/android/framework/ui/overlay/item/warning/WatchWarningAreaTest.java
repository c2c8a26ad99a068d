package com.belronor.android.framework.ui.overlay.item.warning;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchWarningAreaTest {

    // a triangle 10 degrees wide: its corners at 40N 80W, 40N 70W and 30N 80W
    private final WatchWarningArea area = new WatchWarningArea(new WatchWarningBox("ww", "SV", "W", "",
            new GeoPolygonArea(new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(40000000, -80000000),
                    new GeoPoint(40000000, -70000000), new GeoPoint(30000000, -80000000),
                    new GeoPoint(40000000, -80000000))))),
            new WarningStyle(true, true, 0x80FF0000, 0xFFFF0000, 1), null, null);

    private static MapRect touchAt(double lat, double lon) {
        int latE6 = (int) (lat * 1E6);
        int lonE6 = (int) (lon * 1E6);
        return new MapRect(lonE6 - 100000, latE6 + 100000, lonE6 + 100000, latE6 - 100000);
    }

    @Test
    public void aTapInsideThePolygonAwayFromItsEdgesTouchesIt() {
        assertTrue(area.isTouched(touchAt(35, -78)));
    }

    @Test
    public void aTapInsideItsBoundsButOutsideThePolygonDoesNot() {
        assertFalse(area.isTouched(touchAt(31, -72)));
    }
}
