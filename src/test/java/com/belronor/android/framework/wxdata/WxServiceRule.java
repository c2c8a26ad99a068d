package com.belronor.android.framework.wxdata;

import android.content.Context;

import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import wxservice.WxServer;

/**
 * Runs the stand-in weather service on a free port for a test and points the connector at it.
 */
public class WxServiceRule extends ExternalResource {

    public WxServer server;

    @Override
    protected void before() throws Throwable {
        server = new WxServer(0);
        server.start();
        WSIServerConnector.getConnector().setServiceHost(server.getBaseAddress());
    }

    @Override
    protected void after() {
        WSIServerConnector.getConnector().setServiceHost(null);
        server.stop();
    }

    /**
     * @return the shipped settings, as the application reads them
     */
    public static SettingsAccessor shippedSettings() {
        try {
            return new SettingsAccessor(RuntimeEnvironment.getApplication(), R.xml.app_settings, R.xml.skin_settings);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return settings with the given service id and tabs
     */
    public static WxDataSettings settings(final String serviceId, int... tabIds) {
        final Tabs tabs = new Tabs(tabIds.length);
        for (int id : tabIds) {
            tabs.put(id, new Tab());
        }
        return new WxDataSettings() {
            public String getServiceId() {
                return serviceId;
            }

            public Tabs getTabs() {
                return tabs;
            }

            public Context getAppContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
    }
}
