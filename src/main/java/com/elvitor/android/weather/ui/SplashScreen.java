/*
 * Shows the splash layout, marks the application started, starts the server connection check, and
 * after three seconds either forwards to the default start activity or simply closes. The delayed
 * forward is a Runnable posted from onStart and removed in onStop and on Back, so a splash that
 * leaves the screen early never forwards.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elvitor.android.weather.R;

public class SplashScreen extends Activity {
	
	Handler uiHandler;
	Runnable startActivityRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		WeatherApp weatherApp = (WeatherApp) getApplication();
		weatherApp.setStarted();
		
		weatherApp.runServerConnectionCheck();
		
		uiHandler = new Handler();
		startActivityRunnable = new Runnable() {

			public void run() {
				// As task root the default activity is started normally; otherwise it is restarted
				// only when the configuration changed, using CLEAR_TOP and a restart extra, and in
				// every case the splash then finishes.
				if (isTaskRoot()) {
					Intent intent = new Intent(SplashScreen.this, weatherApp
							.getDefaultStartActivity());
					startActivity(intent);
				} else if (weatherApp.isApplicationConfigUpdated()) {
					Intent intent = new Intent(SplashScreen.this, weatherApp
							.getDefaultStartActivity());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("com.elvitor.android.weather.RESTART_ACTIVITY", true);
					startActivity(intent);
				}
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		WeatherApp weatherApp = (WeatherApp) getApplication();
		if (weatherApp.isApplicationRestarted()) {
			weatherApp.updateApplicationSettings();
		}
		
		// The 3000 ms wait restarts on each onStart.
		uiHandler.postDelayed(startActivityRunnable, 3000);
	}
	
	@Override
	protected void onStop() {
		uiHandler.removeCallbacks(startActivityRunnable);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (uiHandler != null && startActivityRunnable != null) {
			uiHandler.removeCallbacks(startActivityRunnable);
		}
		((WeatherApp) getApplication()).shutdownApplication();
		moveTaskToBack(true);
	}
}
