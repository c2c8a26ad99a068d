package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.List;
import java.util.Locale;

/**
 * A class to manage alert notification visualization efforts for
 * an activity.
 */
public class AlertNotificationVisualizationManager implements AlertInfoUpdateListener {

    private final View alertBar;

    private final ImageView alertImage;

    private final Activity parentActivity;

    /**
     * A type of the current alert (the first one in the list)
     */
    private AlertType curAlertType;

    Animation fadeInAnimation;

    Animation fadeOutAnimation;

    /**
     * Clicking the bar opens AlertViewActivity. The close button is optional and only hides the
     * bar. If either fade animation fails to load, it stays null and the bar changes visibility
     * without animation.
     */
    public AlertNotificationVisualizationManager(Activity parentActivity, View alertBar, ImageView alertImage, View alertWindowCloseButton) {
        super();
        this.alertBar = alertBar;
        this.alertImage = alertImage;
        this.parentActivity = parentActivity;
        alertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertNotificationVisualizationManager.this.parentActivity.startActivity(new Intent(
                        AlertNotificationVisualizationManager.this.parentActivity, AlertViewActivity.class));
            }
        });
        if (alertWindowCloseButton != null) {
            alertWindowCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlertWindow();
                }
            });
        }
        try {
            fadeInAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_out);
        } catch (Resources.NotFoundException nfe) {
            Log.w(AlertNotificationVisualizationManager.class.getSimpleName(), nfe.toString());
        }
    }

    /**
     * Called to update a list of alerts information.
     * 
     * @param alerts a collection of alerts. A null object means that the list of alerts is empty. 
     */
    @Override
    public void onAlertInfoUpdated(List<WeatherAlert> alerts) {
        // A null list is treated like an empty one. The stored type is cleared, so the menu item
        // falls back to its default icon.
        if (alerts == null || alerts.isEmpty()) {
            curAlertType = null;
            hideAlertWindow();
        } else {
            // Only the first alert decides both the bar icon and the menu icon.
            curAlertType = alerts.get(0).getType();
            setAlertIcon(curAlertType);
            showAlertWindow();
        }
    }

    /**
     * Sets the specified Alert severity level in the form of a correspondent
     * image.
     * @param severity the Alert severity level
     */
    private void setAlertIcon(AlertType severity) {
        if (alertImage == null || severity == null) return;

        // Locale.US keeps the lowercasing independent of the device language, so a type printing
        // as WARNING looks up "alert_warning". If no such drawable exists, the previous image
        // stays.
        String imageSuffix = severity.toString().toLowerCase(Locale.US);
        Drawable alertWindowDrawable =
                ResourceUtils.getResourceDrawable("alert_" + imageSuffix, parentActivity);
        if (alertWindowDrawable != null) {
            alertImage.setImageDrawable(alertWindowDrawable);
        }
    }

    /**
     * Updates the icon of the alert menu item according to the current alert type.
     * 
     * @param alertMenuItem a menu item reference
     */
    public void onPrepareAlertMenuItem(MenuItem alertMenuItem) {
        if (alertMenuItem != null) {
            if (curAlertType != null) {
                // Looks up "ic_menu_alert_" plus the lowercased type. The default icon below is
                // used when there is no current alert or no matching drawable.
                Drawable alertMenuDrawable =
                        ResourceUtils.getResourceDrawable("ic_menu_alert_" + curAlertType.toString().toLowerCase(Locale.US), parentActivity);
                if (alertMenuDrawable != null) {
                    alertMenuItem.setIcon(alertMenuDrawable);
                    return;
                }
            }

            // Fall back to default resource
            alertMenuItem.setIcon(R.drawable.ic_menu_alerts);
        }
    }

    /**
     * Shows an alert icon window by
     * appearing with fade in animation.
     */
    private void showAlertWindow() {
        // Returning when already visible keeps repeated alert updates from restarting the fade-in.
        if (alertBar == null || alertBar.getVisibility() == View.VISIBLE) {
            return;
        }
        alertBar.setVisibility(View.VISIBLE);
        if (fadeInAnimation != null) {
            alertBar.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Removes an alert icon window by
     * disappearing with fade out animation.
     */
    private void hideAlertWindow() {
        // Returning when already GONE keeps repeated empty updates from replaying the fade-out.
        if (alertBar == null || alertBar.getVisibility() == View.GONE) {
            return;
        }
        if (fadeOutAnimation != null) {
            alertBar.startAnimation(fadeOutAnimation);
        }
        alertBar.setVisibility(View.GONE);
    }

}
