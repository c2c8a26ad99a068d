/*
 * In onStart it decides, from the ALERT_VISIBLE intent extra and WeatherApp's once-started flag,
 * whether to ask the user or act at once. Every branch ends in finish(), whether an item is
 * picked, Cancel is pressed or the dialog is backed out of, so the activity never remains on
 * screen.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvitor.android.weather.R;

/**
 * Activity that offers to start the application and, when an alert is visible,
 * to acknowledge the alert.
 * When no alert is visible and the application has already been started once,
 * it only starts the splash screen if necessary and finishes.
 */
public class AcknowledgementActivity extends Activity
{

    @Override
    protected void onStart()
    {
        super.onStart();
        boolean isAlertVisible = isAlertVisible();
        if (isAlertVisible || (!getWeatherApp().isApplicationOnceStarted()))
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getWeatherApp().getAppName());
            // Items and click handling are built from the same flag, so index 1 exists and is
            // acted on only when an alert is visible.
            builder.setItems(getItems(isAlertVisible), getDialogOnclickListener(isAlertVisible));
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });
            builder.show();
        }
        else
        {
            startApplicationSplashPageIfNecessary();
            finish();
        }
    }

    private boolean isAlertVisible()
    {
        // A missing extra counts as no visible alert.
        return getIntent().getBooleanExtra("com.elvitor.android.weather.ALERT_VISIBLE", false);
    }

    private CharSequence[] getItems(boolean isAlertVisible)
    {
        CharSequence[] items;
        if (isAlertVisible)
        {
            items = new CharSequence[2];
            items[0] = getString(R.string.ack_start_application_item);
            items[1] = getString(R.string.ack_acknowledge_alert_item);
        }
        else
        {
            items = new CharSequence[1];
            items[0] = getString(R.string.ack_start_application_item);
        }
        return items;
    }

    private DialogInterface.OnClickListener getDialogOnclickListener(final boolean isAlertVisible)
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Index 0 starts the application and index 1 sends the alert acknowledgement; in
                // both cases the dialog is closed and the activity finishes.
                if (item == 0)
                {
                    startApplicationSplashPageIfNecessary();
                }
                else if (item == 1 && isAlertVisible)
                {
                    getWeatherApp().sendAlertAcknowledgementIntent();
                }
                dialog.dismiss();
                finish();
            }
        };
    }

    private void startApplicationSplashPageIfNecessary()
    {
        final Class<? extends Activity> lastStartedActivity = getWeatherApp().getLastStartedApplicationActivity();
        // The splash screen is opened through a PendingIntent on the application context, and only
        // when no app screen has been started or the last one started was this activity. If
        // another app screen, such as a forecast screen, was last started, nothing is opened.
        if (lastStartedActivity == null || lastStartedActivity.equals(getClass()))
        {
            // only if no application activity was started or the last started one is this activity.
            WeatherApp.sendPendingIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), SplashScreen.class), 0));
        }
    }

    private WeatherApp getWeatherApp()
    {
        return (WeatherApp) getApplication();
    }

}
