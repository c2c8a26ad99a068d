package com.elvitor.android.weather.weatherwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.weatherwidget.config.WeatherWidgetForecastType;
import com.belronor.android.framework.settings.helpers.ConfigInfo;

 /**
  * The configuration screen for the weather widget.
  */
 public class WeatherWidgetConfigurationActivity  extends Activity {
 	
 	private static final String TAG = WeatherWidgetConfigurationActivity.class.getSimpleName();

 	/**
 	 * Read again from the launching intent on each init. It is INVALID_APPWIDGET_ID when the extra
 	 * is absent, and that id then still forms the preference key.
 	 */
 	private int widgetId;
 	private static final int INVALID_POSITION = -1;
 	/**
 	 * Index into WeatherWidgetForecastType.values(). INVALID_POSITION makes saveConfigChange skip
 	 * the write but still return RESULT_OK.
 	 */
 	private int optionSelected = 0;
 	
 	private AlertDialog configDialog;

 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 	    if (ConfigInfo.DEBUG) Log.d(TAG, "onCreate: " + getIntent().getAction());
 		super.onCreate(savedInstanceState);
 	}

 	@Override
 	protected void onResume() {
 		super.onResume();
		// onPause always finishes the activity, so in practice init runs once per launch.
		this.init();
 	}

 	@Override
 	protected void onPause() {
 		super.onPause();
 		
 		// Dismiss before finish so the dialog's window is not left attached to a finished
 		// activity.
 		if(this.configDialog != null) {
 			this.configDialog.dismiss();
 		}
 		this.finish();
 	}

 	/**
 	 * Init the screen
 	 */
 	private void init() {
 		// Set the result to CANCELED.  This will cause the widget host to cancel
 		// out of the widget placement if they press the back button.
 		setResult(RESULT_CANCELED);
 		
 		SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(getApplicationContext());
 		
 		Intent intent = getIntent();
 		this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
 		// Must match the key built in saveConfigChange. With widget id 42 this is the prefix
 		// followed by "42".
 		String configKey = this.getString(R.string.weather_widget_forecast_pref_key_prefix) + this.widgetId;

 		// Do a sanity check and make sure the current appWidgetId is not a left over from a deleted widget
 		if("android.appwidget.action.APPWIDGET_CONFIGURE".equals(intent.getAction()) 
 		        || sp.contains(configKey)) {
 			initWidgetConfigPreferencesUi(sp, configKey); 			
 		} else {
 			this.initWidgetDeletedDialog();
 		}
 	}
 	
 	/**
 	 * Shows a dialog telling that the widget was deleted.
 	 */
 	private void initWidgetDeletedDialog() {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.weather_widget_forecast_option_title);
		builder.setCancelable(true);
		builder.setMessage(R.string.widget_deleted_message);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                finish();
			}
		});

		// Kept so onPause can dismiss it.
		this.configDialog = builder.show();
 	}

 	/**
 	 * Shows the forecast type selection dialog.
 	 * 
 	 * @param sp the preferences holding the widget configuration
 	 * @param configKey the preference key of this widget
 	 */
 	private void initWidgetConfigPreferencesUi(SharedPreferences sp, String configKey) 
 	{
		CharSequence[] configOptions = WeatherWidgetForecastType.getNames(getApplicationContext());
		// HOURLY's stored value is the default when nothing is saved. An unrecognised stored value
		// also ends up as HOURLY through getTypeByValue.
		String prefValue = sp.getString(configKey, getString(WeatherWidgetForecastType.HOURLY.getValueResId()));
		WeatherWidgetForecastType forecastType = WeatherWidgetForecastType.getTypeByValue(getApplicationContext(), prefValue);
		// Start from the saved option so confirming without a change keeps it
		optionSelected = forecastType.ordinal();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.weather_widget_forecast_option_title);
		builder.setCancelable(true);
		// The checked index is the ordinal because getNames lists labels in values() order.
		builder.setSingleChoiceItems(configOptions, forecastType.ordinal(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				optionSelected = item;
			}
		});
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				saveConfigChange();
 				dialog.dismiss();
 				finish();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});
		// Back or outside cancel finishes without saving, so the result stays RESULT_CANCELED from
		// init.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		this.configDialog = builder.show();
 	}

 	/**
 	 * Save config change using the current selected widget id as the key.
 	 */
 	protected void saveConfigChange() {
 	    if(this.optionSelected != INVALID_POSITION) {
 	        // Indexing values() relies on the same order as the labels shown by getNames.
 	        String value = this.getString(WeatherWidgetForecastType.values()[this.optionSelected].getValueResId());
 	        SharedPreferences sp = PreferenceManager
 	            .getDefaultSharedPreferences(getApplicationContext());
 	        SharedPreferences.Editor spe = sp.edit();
 	        spe.putString(this.getString(R.string.weather_widget_forecast_pref_key_prefix) + this.widgetId, value);
 	        // commit() writes synchronously, so the value is stored before the service is started
 	        // below.
 	        spe.commit();
 	    }
 	    // The host expects RESULT_OK with the widget id. Otherwise the placement is dropped.
 	    Intent resultValue = new Intent();
 	    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
 	    setResult(RESULT_OK, resultValue);
 	    // The explicit package keeps this action intent resolving to a service in this app.
 	    startService(new Intent("com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE").setPackage(getPackageName()));
 	}
 }
