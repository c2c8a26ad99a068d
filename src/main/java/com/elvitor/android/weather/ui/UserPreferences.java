/*
 * Shows the app's settings screen from an XML preference resource, records which shared-preference
 * keys change while the screen is started, and reports them to the caller through the activity
 * result. onStart registers the activity as a listener on the default shared preferences and
 * onStop unregisters it, so only changes made between those calls are seen. Each change goes to
 * the settings accessor, may tell the weather data service helper to reconfigure, and for the
 * layer type may show a warning dialog. Dismissal of that dialog is remembered by storing an md5
 * of the warning text.
 */
package com.elvitor.android.weather.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.widget.LayerSelectionPreference;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.skins.RGBColor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.HashSet;
import java.util.Set;

public class UserPreferences extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Intent extra key under which the result carries a String array of every preference key
	 * changed while the screen was started.
	 */
	public static final String USER_PREF_CHANGED_KEYS = "user_pref_changed_keys";

	/**
	 * Keys changed since this activity instance was created; being a set, a key changed twice is
	 * reported once.
	 */
	Set<String> changedPrefs = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view); // set default view

		// The done button only finishes the activity. Any result was already set by
		// onSharedPreferenceChanged, and with no changes the caller gets the default canceled
		// result.
		View doneButton = findViewById(R.id.settings_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loading the preference XML after setting the custom layout lets PreferenceActivity fill
		// that layout's android.R.id.list ListView.
		addPreferencesFromResource(R.xml.preferences_ui);

		// The layer selector receives the skin's local layer colour, packed from separate RGB
		// components by Color.rgb; red 255, green 0 and blue 0 give opaque red.
		LayerSelectionPreference layerSelectionTool = (LayerSelectionPreference) findPreference(getString(R.string.layer_type));
		WeatherApp mainApp = (WeatherApp) getApplication();
		RGBColor localLayerColor = mainApp.getSettingsAccessor()
				.getSkinSettings().getLocalLayerColor();
		int localLayerColorInt = Color.rgb(localLayerColor.getRed(),
				localLayerColor.getGreen(), localLayerColor.getBlue());
		layerSelectionTool.setLocalLayerColorInt(localLayerColorInt);

		TextView appVerView = (TextView) findViewById(R.id.app_version);
		if (appVerView != null) {
			appVerView.setText(getVersionInfo());
		}

		// In landscape the app info block is detached from its parent and re-added as a footer of
		// the preference list, so it scrolls together with the preferences.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout infoView = (LinearLayout) findViewById(R.id.app_info_view);
			if (infoView != null) {
				ViewParent vp = infoView.getParent();
				// A view can have only one parent, so it must be removed here before the
				// FrameLayout adopts it; addView throws otherwise.
				if (vp != null && vp instanceof ViewGroup) {
					((ViewGroup) vp).removeView(infoView);

					ListView prefListView = (ListView) findViewById(android.R.id.list);
					if (prefListView != null) {
						FrameLayout infoViewItem = new FrameLayout(this);
						// The wrapper returns true for every touch, consuming events that land on
						// the footer.
						infoViewItem
								.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										return true;
									}
								});
						infoViewItem.addView(infoView);
						prefListView.addFooterView(infoViewItem);
					}
				}
			}
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			final String key) {

		Log.d("UserPreferences", "preference changed: " + key);

		// The full key array is rewritten into the launch intent on each change and handed to
		// setResult. Because the key was just added, the set is non-empty here, so the caller
		// receives RESULT_OK.
		changedPrefs.add(key);
		getIntent().putExtra(USER_PREF_CHANGED_KEYS,
				changedPrefs.toArray(new String[0]));
		setResult(changedPrefs.isEmpty() ? RESULT_CANCELED : RESULT_OK,
				getIntent());

		WeatherApp mainApp = (WeatherApp) getApplication();
		SettingsAccessor sa = mainApp.getSettingsAccessor();

		// Every change is passed to the settings accessor, including keys that have no preference
		// on this screen.
		sa.onPreferencesChanged(sharedPreferences, key);
		if (findPreference(key) != null) { // the user's own settings, not the weather service's update time
			mainApp.getWeatherDataServiceHelper().onConfigChanged();
		}

		// Only the layer type key triggers the warning check. The stored string is used to look up
		// the chosen Layer, and a null layer means no dialog.
		if ((key != null) && key.equals(getString(R.string.layer_type))) {
			final String layerType = sharedPreferences.getString(key, null);
			showLayerWarningDialogIfNecessary(sharedPreferences,
					sa.getLayers().get(layerType));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		WeatherApp mainApp = getWeatherApp();
		mainApp.setActivityStarted(UserPreferences.class);
		mainApp.getAnalyticsProvider().onStartSession(this);
		// Registering here and unregistering in onStop limits change tracking, and the warning
		// dialog, to the time the screen is started.
		getPreferenceManager().getDefaultSharedPreferences(
				getApplicationContext()).registerOnSharedPreferenceChangeListener(
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		final WeatherApp mainApp = getWeatherApp();
		mainApp.getAnalyticsProvider().onEndSession(this);
		getPreferenceManager().getDefaultSharedPreferences(
				getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		mainApp.setActivityStopped(UserPreferences.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWeatherApp().getAnalyticsProvider().onPageOpen(getScreenName());
	}

	String getScreenName() {
		return "Settings";
	}

	/**
	 * Returns the formatted version line, or an empty string when the app reports a null or empty
	 * version, so the TextView shows nothing rather than a bare format.
	 */
	private String getVersionInfo() {
		String versionString = getWeatherApp().getExtendedAppVersion();
		return ((versionString != null) && !"".equals(versionString)) ? String
				.format(getString(R.string.version_info), versionString) : "";
	}

	public WeatherApp getWeatherApp() {
		return (WeatherApp) getApplication();
	}

	/**
	 * Shows the layer's warning unless the user earlier ticked do-not-show-again for this exact
	 * text. The md5 of the text is stored under a key made from a prefix plus the layer URL, so
	 * each layer is remembered separately. Changed warning text gives a different md5, and the
	 * dialog appears again.
	 */
	private void showLayerWarningDialogIfNecessary(
			final SharedPreferences sharedPreferences, final Layer layer) {
		if (layer != null) {
			final String warningText = layer.getWarningText();
			if ((warningText != null) && !"".equals(warningText)) {
				final String warningTextMD5 = ServiceUtils
						.getMd5Sum(warningText.getBytes());

				// All warning md5sums are stored in the Preferences under
				// different keys!
				final String showLayerWarningKey = getString(R.string.show_layer_warning_prefix)
						+ layer.getUrl();
				final String showWarningMd5 = sharedPreferences.getString(
						showLayerWarningKey, null);

				// Dialog should be displayed if warnings md5sum differs from
				// stored one in Preferences
				if ((warningTextMD5 == null)
						|| !warningTextMD5.equals(showWarningMd5)) {

					final View warningView = getLayoutInflater().inflate(
							R.layout.warning_text_dialog_view, null);

					final TextView messageTextView = (TextView) warningView
							.findViewById(R.id.dialog_warning_text);
					messageTextView.setText(warningText);
					final CheckBox doNotShowAgainCheckBox = (CheckBox) warningView
							.findViewById(R.id.show_dialog_checkbox);
					doNotShowAgainCheckBox.setChecked(false);

					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this); // OK button dismisses dialog and puts
									// checked state into shared preferences
					alertDialogBuilder
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.settings_warning_title)
							.setView(warningView).setCancelable(true);
					// OK stores the md5 when the box is ticked and removes the key otherwise.
					// Cancelling stores nothing, so the dialog returns the next time the layer is
					// chosen. Storing the md5 fires onSharedPreferenceChanged again for that key.
					alertDialogBuilder.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									putPreferenceString(
											sharedPreferences,
											showLayerWarningKey,
											doNotShowAgainCheckBox.isChecked() ? warningTextMD5
													: null);
								}
							});
					alertDialogBuilder.show(); // Alert dialog is showed
				}
			}
		}
	}

	/**
	 * Writes synchronously with commit; a null value removes the key instead of storing null.
	 */
	private void putPreferenceString(SharedPreferences sharedPreferences,
			String key, String value) {
		if (value != null) {
			sharedPreferences.edit().putString(key, value).commit();
		} else {
			sharedPreferences.edit().remove(key).commit();
		}
	}
}
