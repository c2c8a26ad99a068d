package com.garrotor.advert.config;

import android.app.Application;

import com.garrotor.advert.Provider;
import com.garrotor.advert.example.AdHostsExampleTest;
import com.garrotor.advert.example.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigFetcherTest {
    private Application app;
    private StandInAdServer server;
    private final List<ConfigResult> successes = new ArrayList<>();
    private final List<ConfigResult> failures = new ArrayList<>();
    private final Provider.ProviderCallback<ConfigResult, ConfigResult> callback = new Provider.ProviderCallback<ConfigResult, ConfigResult>() {
        @Override
        public void onSuccess(ConfigResult result) {
            successes.add(result);
        }

        @Override
        public void onFailure(ConfigResult result) {
            failures.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInAdServer();
        new com.garrotor.advert.d.Store().getEndpointSettings(app).getEditor(app).setConfigUrl(server.url("/config")).commitNow();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void fetch() throws InterruptedException {
        int before = successes.size() + failures.size();
        new ConfigFetcher().loadConfig(app, null, null, 0, callback);
        AdHostsExampleTest.await(() -> successes.size() + failures.size() > before);
    }

    @Test
    public void fetchesDecryptsParsesAndStoresConfig() throws Exception {
        server.configJson = "{\"status\": {\"code\": 0, \"message\": \"success\"}, \"configs\": {"
                + "\"battery_config\": \"interval=2h, low_threshold=15%\", \"general_config\": \"enabled=no\","
                + "\"template_base_url_config\": \"url=" + server.url("/") + "\", \"viewability_config\": \"moat=off\"}}";
        fetch();
        assertEquals(1, successes.size());
        assertEquals(0, successes.get(0).getStatus());
        AdSettings stored = ConfigLoader.load(app);
        assertEquals(2 * 60 * 60 * 1000, stored.getTrackingSettings().getInterval());
        assertEquals(0.15f, stored.getTrackingSettings().getBatteryThreshold(), 0.0001f);
        assertFalse(stored.getSdkSettings().isEnabled());
        assertFalse(stored.getNativeSettings().isMoatEnabled());
        assertEquals(server.url("/"), stored.getServiceSettings().getBaseUrl());

        fetch();
        assertEquals(1, successes.get(1).getStatus());
    }

    @Test
    public void statusCodeAboveZeroIsAnError() throws Exception {
        server.configJson = "{\"status\": {\"code\": 3, \"message\": \"unknown partner\"}}";
        new com.garrotor.advert.d.Store().getEndpointSettings(app).getEditor(app).setConfigUrl(server.url("/config?noEnc=1")).commitNow();
        fetch();
        assertEquals(1, failures.size());
        assertEquals(3, failures.get(0).getErrorCode());
        assertEquals("unknown partner", failures.get(0).getMessage());
        assertEquals(null, ConfigLoader.load(app));
    }

    @Test
    public void httpErrorIsAFailure() throws Exception {
        server.configHttpStatus = 500;
        fetch();
        assertEquals("Configuration request failed with status 500", failures.get(0).getError());
    }

    @Test
    public void reportsMalformedValuesUnknownKeysAndMissingStatus() {
        ValidationReport report = new ConfigFetcher().parseConfigResponse(
                "{\"status\": {\"code\": 0, \"message\": \"ok\"}, \"extra\": 1, \"configs\": {\"log_config\": \"no value here\"}}");
        assertTrue(report.isValid());
        assertEquals("Invalid value specified for property: \"log_config\"", report.warnings.get(0));
        assertEquals("extra", report.unknownProperties.get("root").get(0));

        report = new ConfigFetcher().parseConfigResponse("{\"configs\": {}}");
        assertFalse(report.isValid());
        assertEquals("Root is missing an required Object: status", report.errors.get(0));
    }
}
