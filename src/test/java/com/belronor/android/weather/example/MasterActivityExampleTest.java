package com.belronor.android.weather.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.weather.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Version B's jobs, run through the example that plays its master activity, with WSIApp as the application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WSIApp.class)
public class MasterActivityExampleTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    WSIApp app;
    ActivityController<MasterActivityExample> controller;
    MasterActivityExample activity;

    @Before
    public void startMasterActivity() {
        app = (WSIApp) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MasterActivityExample.class).setup();
        activity = controller.get();
    }

    /** Runs the services started, each until it has done its work, at most 5 s. */
    void runStartedServices() throws Exception {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            android.app.Service running = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), started).create().startCommand(0, 1).get();
            for (int i = 0; i < 250 && !shadowOf(running).isStoppedBySelf(); i++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Map<String, String> registrations() {
        return service.server.getPushRegistry().getRegistrations();
    }

    @Test
    public void anAlertsWarningShowsUntilItsCheckBoxIsChecked() {
        activity.showAlertWarning("Winter Storm Warning", "Heavy snow until 7 PM.");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Heavy snow until 7 PM.", ((TextView) dialog.findViewById(android.R.id.message)).getText());

        CheckedTextView checkBox = (CheckedTextView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        checkBox.performClick();
        assertTrue(checkBox.isChecked());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.showAlertWarning("Wind Advisory", "Gusts to 50 mph.");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewPushTokenIsRegisteredInPlaceOfTheOld() throws Exception {
        WSIAppLocationsSettings locations = app.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        locations.addAlertLocation(locations.getCurrentLocation());
        runStartedServices();
        assertEquals(1, registrations().size());
        String oldToken = registrations().keySet().iterator().next();
        assertEquals("types=GCM_SPATIAL,WATCH_WARNINGS&locations=44.4759,-73.2121", registrations().get(oldToken));

        activity.refreshPushToken();
        runStartedServices();
        assertEquals(1, registrations().size());
        assertNotEquals(oldToken, registrations().keySet().iterator().next());
    }

    @Test
    public void otherAlertTypesRegisterTheAlertsTurnedOnWhenClosed() throws Exception {
        WSIAppLocationsSettings locations = app.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        locations.addAlertLocation(locations.getCurrentLocation());
        runStartedServices();
        activity.getNavigator().navigateTo(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, null,
                Navigator.NavigationAction.OPEN_VIA_PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Precipitation coming within 10 miles of your alert locations.",
                ((TextView) activity.findViewById(R.id.settings_precipitation_description)).getText().toString());

        // lightning alerts are for the device's location, which is no alert location: they stay off
        CompoundButton lightning = (CompoundButton) activity.findViewById(R.id.settings_lightning_alerts);
        lightning.performClick();
        assertFalse(lightning.isChecked());
        assertEquals(activity.getString(R.string.settings_dialog_title_lightning_alerts_unavailable),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        ((CompoundButton) activity.findViewById(R.id.settings_precipitation_alerts)).performClick();
        activity.findViewById(R.id.configuration_screen_header_close_button).performClick();
        controller.pause().stop().destroy();
        runStartedServices();
        assertEquals("types=GCM_SPATIAL,WATCH_WARNINGS,PRECIPITATION&locations=44.4759,-73.2121",
                registrations().values().iterator().next());
    }

    @Test
    public void feedbackWritesToTheTeamOrReportsAProblem() {
        activity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        TextView email = (TextView) activity.findViewById(R.id.feedback_email_name);
        assertEquals("Write to the weather team", email.getText().toString());
        email.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:weather@wxreport.example", mail.getDataString());
        assertEquals("Weather", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.feedback_report_app_problem).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("UserVoice").size());
    }
}
