/*
 * Lets the user type a place name, searches for it in the background through
 * LocationSearchProvider, lists the matches, and adds the tapped match to the data layer before
 * closing. searchLocations decides whether a new LocationSearchTask is needed. The task's
 * onPostExecute swaps the list adapter and dismisses the shared progress dialog. The
 * isVirtualKeyboardOn flag is kept by showVirtualKeyboard and hideVirtualKeyboard and steers how
 * touch, Back and search keys behave. Across a configuration change, the list adapter and the last
 * query pass through onRetainNonConfigurationInstance and are restored in
 * initiallySetLocationSearchList, which must run before setSearchBox because that reads the
 * adapter.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.controlls.LocationSearchEditText;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;

import java.util.List;

public class LocationSearchActivity extends Activity {

	/**
	 * Amount of milliseconds between Activity start and soft keyboard raise
	 */
	static final int VIRTUAL_KEYBOARD_SHOW_DELAY = 300;
	
	private InputMethodManager inputManager;
	private LocationSearchTask locationSearchTask;
	/**
	 * This flag is the class's own record of the keyboard, not read back from the input method: it
	 * is set by showVirtualKeyboard and by a click on the search box, and cleared by
	 * hideVirtualKeyboard.
	 */
	private boolean isVirtualKeyboardOn;
	private ProgressDialog progressDialog;
	private ListView locationListView;
	private WeatherApp weatherApp;

	private LocationSearchEditText searchBox;
	private Toast noLocationFoundToast;
	/**
	 * Holds the query of the last search started, so pressing search again with identical text
	 * does not query again; it is reset to null when a search finds nothing.
	 */
	private String lastRequestString;
	private ImageButton searchButton;
	/**
	 * Built lazily by getEmptyLocationListAdapter and reused whenever the list must show no
	 * results.
	 */
	private ListAdapter emptyLocationListAdapter;

	String getScreenName() {
		return "Location Search";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// With this key mode, typed keys that nothing else handles start a local search, which
		// lands in the onSearchRequested and startSearch overrides below.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.location_search_view);
		weatherApp = (WeatherApp) getApplication();
		
		inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);

		setupBackButton();

		setupSearchButton();

		setupSearchList();

		// The adapter must be set before setSearchBox, because that calls isListAdapterEmpty,
		// which dereferences it.
		initiallySetLocationSearchList();

		boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setSearchBox(isLandscapeMode);
	}

	private void setupBackButton() {
		View backButton = findViewById(R.id.location_search_back);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void setupSearchButton() {
		searchButton = (ImageButton) findViewById(R.id.location_search_button);
		if (searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					searchLocations();
				}
			});
		}
	}

	private void setupSearchList() {
		locationListView = (ListView) findViewById(R.id.new_location_list);

		// While the keyboard is flagged open, touches on the list are consumed so the first tap
		// only closes the keyboard (on ACTION_UP) instead of selecting an item.
		locationListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventConsumed = false;
				if (isVirtualKeyboardOn) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						hideVirtualKeyboard();
					}
					eventConsumed = true;
				}
				// else no event should be consumed
				return eventConsumed;
			}
		});

		locationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> av, View view,
							int position, long id) {
						Location location = (Location) locationListView
								.getItemAtPosition(position);
						// A null item adds nothing, but the screen still finishes.
						if (location != null)
							weatherApp.getDataLayerAccessor().addNewLocation(
									location);

						finish();
					}
				});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// A query whose search is still running is not retained, so the next instance does not
		// treat that text as already searched; the adapter is passed on as it stands.
		String retainedRequest = (locationSearchTask != null && !locationSearchTask.isFinished()) ? null : lastRequestString;
		return new Pair< String,  ListAdapter>(retainedRequest, locationListView.getAdapter());
	}

	@Override
	protected void onStart() {
		super.onStart();
		weatherApp.setActivityStarted(LocationSearchActivity.class);
		weatherApp.getAnalyticsProvider().onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		weatherApp.setActivityStopped(LocationSearchActivity.class);
		weatherApp.getAnalyticsProvider().onEndSession(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        weatherApp.getAnalyticsProvider().onPageOpen(getScreenName());
    }

	@SuppressWarnings("unchecked")
	private void initiallySetLocationSearchList() {
		// Returns what the previous instance gave from onRetainNonConfigurationInstance, or null
		// on a first launch.
		Object lastStateObject = getLastNonConfigurationInstance();
		if (lastStateObject != null
				&& lastStateObject instanceof Pair) {
			Pair<String, ListAdapter> pair = (Pair<String, ListAdapter>) lastStateObject;
			// A retained null query fails the instanceof String test, so in that case the retained
			// adapter is dropped too and the empty adapter is used.
			if (pair != null && pair.first instanceof String
					&& pair.second instanceof ListAdapter) {
				lastRequestString = pair.first;
				setListAdapter(pair.second);
				return;
			}
		}
		setListAdapter(getEmptyLocationListAdapter());
	}

	ListAdapter getEmptyLocationListAdapter() {
		if (emptyLocationListAdapter == null) {
			// simple_list_item_1 renders each Location through its toString.
			emptyLocationListAdapter = new ArrayAdapter<Location>(
					getApplicationContext(),
					android.R.layout.simple_list_item_1);
		}
		return emptyLocationListAdapter;
	}

	private void setSearchBox(boolean isInLandscapeMode) {
		searchBox = (LocationSearchEditText) findViewById(R.id.location_search_box);
		if (searchBox != null) {
			if (isInLandscapeMode) {
				// In landscape the separate hint label is hidden and its text is moved into the
				// box's own hint.
				TextView searchHint = (TextView) findViewById(R.id.location_search_hint);
				if (searchHint != null)
					searchHint.setVisibility(View.GONE);
				searchBox.setHint(R.string.location_search_label);
			}

			searchBox.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// consume Enter and search only if button released
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP
							&& searchButton != null) {
						searchButton.performClick();
						return true;
					}

					return false;
				}
			});

			// The pre-IME listener sees Back before the input method does: with an empty list,
			// Back leaves the screen; with results, it only closes the keyboard so the results
			// stay visible.
			searchBox.setOnKeyPreImeListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						if (locationListView.getAdapter().isEmpty()) {
							onBackPressed();
							return true;
						} else {
							if (isVirtualKeyboardOn) {
								hideVirtualKeyboard();
								return true;
							}
						}
					}
					return false;
				}
			});

			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus)
						hideVirtualKeyboard();
				}
			});

			searchBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					isVirtualKeyboardOn = true; // updating state -> will be
												// raised automatically
				}
			});

			// An empty list raises the keyboard after VIRTUAL_KEYBOARD_SHOW_DELAY (300 ms);
			// restored results keep it hidden.
			if (isListAdapterEmpty())
				searchBox.postDelayed(new RaiseVirtualKeyboard(),
						VIRTUAL_KEYBOARD_SHOW_DELAY);
			else hideVirtualKeyboard();
		}

	}

	/**
	 * These synchronized helpers lock on the activity, as do searchLocations and the progress
	 * dialog methods.
	 */
	private synchronized void setListAdapter(ListAdapter listAdapter) {
		locationListView.setAdapter(listAdapter);
	}

	private synchronized boolean isListAdapterEmpty() {
		return locationListView.getAdapter().isEmpty();
	}

	/**
	 * Handles three cases: empty text only shows the keyboard; text equal to lastRequestString
	 * does not query again (for example, a second "Oslo" press just hides the keyboard if results
	 * are shown); new text cancels any running task and starts a fresh one.
	 */
	private synchronized void searchLocations() {
		String searchString = null;
		if (searchBox != null)
			searchString = searchBox.getText().toString();
		if (searchString == null || "".equals(searchString)) {
			showVirtualKeyboard();
		} else if (searchString.equals(lastRequestString)) {
			if (isListAdapterEmpty())
				showVirtualKeyboard();
			else hideVirtualKeyboard();
		} else {
			lastRequestString = searchString;
			hideVirtualKeyboard();
			// The old task is cancelled before the field is replaced, so a cancelled AsyncTask
			// gets onCancelled instead of onPostExecute and cannot overwrite the new results.
			cancelLocationSearchTaskIfRunning();
			showProgressIndicator();
			locationSearchTask = new LocationSearchTask();
			locationSearchTask.execute(searchString);
		}
	}

	private void cancelLocationSearchTaskIfRunning() {
		if (locationSearchTask != null && !locationSearchTask.isFinished())
			locationSearchTask.cancel(true);
	}

	@Override
	public boolean onSearchRequested() {
		// The search key acts as submit while the keyboard is flagged open, and otherwise just
		// opens the keyboard.
		if (isVirtualKeyboardOn) {
			searchLocations();
		} else {
			showVirtualKeyboard();
		}
		return false;
	}

	private void showVirtualKeyboard() {
		if (searchBox != null && inputManager != null) {
			searchBox.requestFocus();
			inputManager.showSoftInput(searchBox, 0);
			isVirtualKeyboardOn = true;
		}
	}

	private void hideVirtualKeyboard() {
		if (searchBox != null && inputManager != null) {
			inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			isVirtualKeyboardOn = false;
		}
	}

	private synchronized void showProgressIndicator() {
		if (progressDialog == null) {
			// The dialog is indeterminate and cancelable; dismissing it with Back does not cancel
			// the task, and the field stays set until hideProgressIndicator runs.
			progressDialog = ProgressDialog
					.show(this, null,
							getString(R.string.location_search_progress_mes),
							true, true);
		}
	}

	private synchronized void hideProgressIndicator() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (isVirtualKeyboardOn)
			hideVirtualKeyboard();
		super.onBackPressed();
	}

	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		// The system search UI is replaced by focusing the search box and showing the keyboard.
		showVirtualKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending result from reaching the destroyed activity, and dismissing
		// the dialog avoids leaking its window.
		cancelLocationSearchTaskIfRunning();
		hideProgressIndicator();
	}

	class LocationSearchTask extends
			AsyncTask<String, Void, List<Location>> {

		/**
		 * Set only at the end of onPostExecute, so a cancelled task never reports finished.
		 */
		private boolean isFinished;

		@Override
		protected List<Location> doInBackground(String... params) {
			List<Location> result = null;
			// Cancellation is checked before the network call; any of the four caught exceptions
			// is logged and leaves result null, which onPostExecute handles as no match.
			if (!isDismissed()) {
				try {
					result = LocationSearchProvider.searchLocation(
							params[0], weatherApp.getSettingsAccessor());
				} catch (UnspecifiedAppServiceIdException uasie) {
					Log.e(LocationSearchActivity.class.getSimpleName(),
							uasie.toString());
				} catch (ConnectionException ce) {
					Log.e(LocationSearchActivity.class.getSimpleName(),
							ce.toString());
				} catch (XmlParseException xpe) {
					Log.e(LocationSearchActivity.class.getSimpleName(),
							xpe.toString());
				}
				catch (WrongResourceTypeException xpe) {
					Log.e(LocationSearchActivity.class.getSimpleName(),
							xpe.toString());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Location> locations) {
			if (!isDismissed()) {
				if (locations == null || locations.isEmpty()) {
					setListAdapter(getEmptyLocationListAdapter());
					if (noLocationFoundToast == null) {
						noLocationFoundToast = Toast.makeText(
								LocationSearchActivity.this,
								R.string.cannot_found_location_mes,
								Toast.LENGTH_SHORT);
						noLocationFoundToast.setGravity(Gravity.CENTER, 0, 0);
					}
					noLocationFoundToast.show();
					showVirtualKeyboard();
					lastRequestString = null; // let user to search the same
												// query
				} else {
					setListAdapter(new ArrayAdapter<Location>(
							getApplicationContext(),
							android.R.layout.simple_list_item_1, locations));
				}
			}
			// Runs even when dismissed, so the dialog never outlives the task's completion.
			hideProgressIndicator();
			isFinished = true;
		}

		boolean isDismissed() {
			// cancel(true) interrupts the worker thread, so either test can detect it depending on
			// timing.
			return this.isCancelled()
					|| Thread.currentThread().isInterrupted();
		}

		public boolean isFinished() {
			return isFinished;
		}
	}

	class RaiseVirtualKeyboard implements Runnable {
		/**
		 * Posted with a delay from setSearchBox so the keyboard is raised after the window is up.
		 */
		public void run() {
			showVirtualKeyboard();
		}
	}

}
