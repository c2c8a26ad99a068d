package com.belronor.android.framework.wxdata.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationSearchProviderTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final WxDataSettings settings = WxServiceRule.shippedSettings();

    @Test
    public void findsCitiesByEachCriterion() throws Exception {
        List<Location> byName = LocationSearchProvider.searchLocation("Burlington", settings);
        assertEquals(2, byName.size());
        assertEquals("Burlington, VT", byName.get(0).getShortDescription());

        assertEquals("USNC0121", LocationSearchProvider.searchLocation("Burlington, NC", settings).get(0).getId());
        assertEquals("USVT0033", LocationSearchProvider.searchLocation("44.49, -73.18", settings).get(0).getId());
        assertEquals("UKXX0085", LocationSearchProvider.searchLocation("LHR", settings).get(0).getId());
    }

    @Test
    public void aNonsenseSearchFindsNothing() throws Exception {
        assertNull(LocationSearchProvider.searchLocation("Xqzzyvil", settings));
    }

    @Test(expected = UnspecifiedAppServiceIdException.class)
    public void aSearchNeedsTheServiceId() throws Exception {
        LocationSearchProvider.searchLocation("Boston", WxServiceRule.settings(""));
    }

    @Test(expected = ConnectionException.class)
    public void anUnreachableServerFailsTheSearch() throws Exception {
        WSIServerConnector.getConnector().setServiceHost("http://127.0.0.1:1");
        LocationSearchProvider.searchLocation("Boston", settings);
    }
}
