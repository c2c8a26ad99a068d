/*
 * Shows a location search screen. Typed text goes through a UI-thread handler message to a
 * background LocationSearchTask, which queries the app's location search provider and fills the
 * RecyclerView adapter. When the field is empty and the recent-locations argument allows it, the
 * stored recent locations are listed instead. currentMode records which list is shown, so a tap
 * either applies a recent location directly or opens the nickname screen for a search result. The
 * navigation listener, registered only between onStart and onStop, passes a returning result on by
 * popping this screen too. Text starting with the "wsi." prefix changes console logging days
 * instead of searching.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.ui.controlls.LocationSearchEditText;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationSearchAdapter;
import com.belronor.android.weather.ui.adapter.locationsearch.OnItemClickListener;
import com.belronor.mapsdk.utils.MathUtils;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.wxlib.utils.ParserUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class LocationSearchFragment extends WSIAppFragment implements Navigator.OnNavigationListener,
        OnItemClickListener<WSILocation> {

    /**
     * Any search text beginning with this prefix is handled by searchLocation as a settings
     * command and never reaches the search provider.
     */
    private static final String SECRET_LOCATION = "wsi.";

    private static final String SECRET_CONSOLE_LOCATION = "wsi.console";

    private static final String SECRET_LOG = "wsi.log";

    /**
     * This must be tested before SECRET_LOG, because every string starting with "wsi.log-" also
     * starts with "wsi.log".
     */
    private static final String SECRET_LOG_OFF = "wsi.log-";

    /**
     * The handler message id that handleMessage routes to searchLocation;
     * sendSearchLocationMessage removes pending copies first, so only the latest text is queued.
     */
    private static final int MSG_LOCATION_SEARCH = 1001;

    /**
     * With RECENT_MODE below, these are the only values currentMode may hold, as enforced by the
     * ListMode annotation.
     */
    private static final int SEARCH_MODE = 1024;

    private static final int RECENT_MODE = 1025;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_MODE, RECENT_MODE})
    private @interface ListMode {}

    private LocationSearchEditText mSearchBox;
    private InputMethodManager mInputManager;
    /**
     * Holds the search text while the fragment is stopped, so onStart can restore it;
     * onDestroyView and setSearchBox reset it.
     */
    private String mInputFieldValue;

    /**
     * Tracks whether this fragment believes the soft keyboard is open, so the close button and
     * list touches hide it only when needed.
     */
    private boolean mVirtualKeyboardOn;

    private ImageView mSearchButton;

    /**
     * The most recent search task; it is replaced on each search and cancelled through
     * cancelLocationSearchTaskIfRunning.
     */
    private LocationSearchTask mLocationSearchTask;

    private ImageView mClearTextButton;
    private ViewGroup recentContainer;

    private List<WSILocation> recentLocations;

    private WSIAppLocationsSettings locationsSettings;
    private LocationSearchAdapter adapter;

    /**
     * Set from the "param_add_recent_locations" argument; while false, the screen never enters
     * RECENT_MODE and picked results are not marked as recent.
     */
    private boolean mAddRecentLocations = false;
    /**
     * Copied from the arguments and forwarded to the nickname screen when a search result is
     * chosen.
     */
    private boolean isNickNameEditorVisible = true;

    /**
     * Decides how onClick treats a tapped item; switchToSearchMode and switchToRecentMode keep it
     * in step with the list contents.
     */
    @ListMode
    private int currentMode = RECENT_MODE;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_SEARCH;
    }

    @Override
    protected void initDialogBuilders() {
        // The dialog id 10006 must match the id used in showProgressIndicatorDialog,
        // hideProgressIndicator and the builder itself.
        mComponentsProvider.getNavigator().addDialogBuilder(createProgressIndicatorDialogBuilder(),
                10006,
                getScreenId());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Text is only reset when it differs, because setText fires the text watcher, which
        // switches modes and queues a new search.
        if (!mSearchBox.getText().toString().equals(mInputFieldValue)) {
            mSearchBox.setText(mInputFieldValue);
        }

        mComponentsProvider.getNavigator().registerNavigationListener(this);
    }

    @Override
    public void onStop() {
        // The text is saved before the listener is removed, so onStart can bring back what the
        // user typed.
        mInputFieldValue = mSearchBox.getText().toString();
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initializeContent(LayoutInflater inflater, View view) {
        super.initializeContent(inflater, view);

        locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        // This is required in order to make the Fragment catch hardware keyboard event.
        getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        // Get access to the system's input method manager
        mInputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        View v = Ui.viewById(view, R.id.configuration_screen_header_close_button);
        if (v != null) {
            // The keyboard is hidden before popping back, so it does not stay open over the
            // previous screen.
            v.setOnClickListener(v1 -> {
                if (mVirtualKeyboardOn) {
                    hideVirtualKeyboard();
                }
                mComponentsProvider.getNavigator().popBackStack();
            });
        }
        TextView tv = Ui.viewById(view, R.id.configuration_screen_header_title);
        tv.setText(getResources().getString(R.string.location_search_title));

        mSearchButton = Ui.viewById(view, R.id.location_search_button);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLocations();
                }
            });
        }

        RecyclerView recyclerView = Ui.viewById(view, R.id.new_location_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(getSearchItemDecoration());

        adapter = new LocationSearchAdapter(this, getSearchResultListViewItemLayout());
        recyclerView.setAdapter(adapter);
        // Touching or scrolling the list closes the soft keyboard. Returning false lets the
        // RecyclerView still handle the touch and scroll.
        recyclerView.setOnTouchListener((touchedView, event) -> {
            if (mVirtualKeyboardOn) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    hideVirtualKeyboard();
                }
            }
            return false;
        });

        mClearTextButton = Ui.viewById(view, R.id.location_item_edit_field_clear_btn);
        if (mClearTextButton != null) {
            // Clearing the text also fires the watcher; the explicit switchToRecentMode call then
            // repeats the mode change directly.
            mClearTextButton.setOnClickListener(v1 -> {
                mSearchBox.setText("");
                switchToRecentMode();
            });
        }

        // Recent locations are loaded once, at view creation; switchToRecentMode reuses this list
        // later.
        if (locationsSettings != null) {
            recentLocations = locationsSettings.getRecentLocations();

            adapter.updateAdapter(recentLocations);
        }

        // Configure the search box.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // mClearTextButton is already assigned at this point. The text watcher added here
        // dereferences it on every text change, including the setText("") that follows.
        setSearchBox(view, isLandscape);
        // Clear previous search.
        mSearchBox.setText("");

        // Arguments are read only after the search box is set up, so the earlier setText calls run
        // with the previous value of mAddRecentLocations. The switchToRecentMode call below then
        // applies the real value.
        isNickNameEditorVisible = getArguments().getBoolean("param_show_nickname_editor", true);
        mAddRecentLocations = getArguments().getBoolean("param_add_recent_locations", false);

        recentContainer = Ui.viewById(view, R.id.recent_container);
        // Sets the starting list: the recent locations, or an empty search list when recent
        // locations are disabled.
        switchToRecentMode();
    }

    @Override
    public void onDestroyView() {
        // Clearing the saved text means a recreated view starts with an empty search field.
        mInputFieldValue = "";

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // A running task would otherwise call updateData and the navigator after the fragment
        // leaves its activity.
        cancelLocationSearchTaskIfRunning();
        super.onDetach();
    }

    /**
     * Gets search fragment's list view item divider configuration.
     * @return item divider.
     */
    private LocationItemDecoration getSearchItemDecoration() {
        return new LocationItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.search_item_decoration),
                getResources().getDimensionPixelSize(R.dimen.location_search_item_padding)
        );
    }

    @Override
    public void onClick(WSILocation item) {
        Bundle navigationArguments = getArguments();
        // In recent mode a tap applies the location at once and returns, instead of going through
        // the nickname screen.
        if (currentMode == RECENT_MODE) {
            if (item != null && navigationArguments != null) {
                locationsSettings.addStationaryLocation(item);
                locationsSettings.setStationaryLocationAsCurrent(item);
                locationsSettings.cleanStationaryLocations();

                // Result 1002 and these keys are the same ones onNavigation checks when a result
                // comes back to this screen.
                navigationArguments.putInt("screen_result", 1002);
                navigationArguments.putBoolean("location_set_as_home_key", false);
                navigationArguments.putBoolean("location_set_as_current_key", true);
                navigationArguments.putParcelable("location_key", item);
                navigationArguments.putBoolean("action_done", true);

                mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RECENT_LOCATION_SELECTED, new String[]{"Recent"});
            }
            // The screen pops back even when item or the arguments are null; in that case it
            // passes no chosen location.
            mComponentsProvider.getNavigator().popBackStack(navigationArguments);
        } else {
            // Hide virtual keyboard.
            hideVirtualKeyboard();
            // Any mode other than RECENT_MODE is search mode, so the tapped result opens the
            // nickname editor.
            onSearchResultItemClick(item);
        }
    }

    @Override
    public void onNavigation(DestinationEndPoint endPoint) {
        if (getScreenId() == endPoint) {
            Bundle args = getArguments();
            if (args != null) {
                // Only result 1002, set when a location was chosen on a screen opened from here,
                // closes this screen. The same Bundle is passed on to the previous screen.
                if (args.getInt("screen_result") == 1002) {
                    Bundle navigationArguments = args;
                    boolean isSetAsCurrent = args.getBoolean("location_set_as_current_key",
                            false);

                    if (isSetAsCurrent) {
                        WSILocation location = (WSILocation) args.getParcelable("location_key");
                        if (location != null) {
                            locationsSettings.setStationaryLocationAsCurrent(location);
                            locationsSettings.cleanStationaryLocations();
                        }
                    }

                    mComponentsProvider.getNavigator().popBackStack(navigationArguments);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOCATION_SEARCH: {
                // The message object is the text queued by sendSearchLocationMessage.
                searchLocation((String)msg.obj);
                return true;
            }
            default:
                ALog.d.tagMsg(this, "handleMessage :: unknown message [", msg.what, "]");
                break;
        }
        return false;
    }

    /**
     * Defines action for the selected (clicked) search result item.
     * @param item search result item object
     */
    private void onSearchResultItemClick(WSILocation item) {
        // Passing true marks the chosen search result to be set as the current location.
        startEditNicknameLocationScreen(item, true, isNickNameEditorVisible);
    }

    private void showRecentContainer() {
        if (recentContainer != null) {
            // Visibility is only changed when it differs; before initializeContent assigns
            // recentContainer, the null check makes this a no-op.
            if (recentContainer.getVisibility() == View.GONE) {
                recentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideRecentContainer() {
        if (recentContainer != null) {
            if (recentContainer.getVisibility() == View.VISIBLE) {
                recentContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setSearchBox(View searchLocationView, boolean isLandscape) {
        // Initialize edit box and associate text watcher with it.
        mSearchBox = Ui.viewById(searchLocationView, R.id.location_search_box);
        // Clear previous search.
        mSearchBox.setText("");
        // The null check below comes after mSearchBox is already used here, so it does not protect
        // the setText call above.
        mInputFieldValue = "";

        if (mSearchBox != null) {
            if (isLandscape) {
                final TextView searchHint = Ui.viewById(searchLocationView, R.id.location_search_hint);
                if (searchHint != null) {
                    searchHint.setVisibility(View.GONE);
                }
                mSearchBox.setHint(R.string.location_search_label);
            }

            // Configure logic responsible for handling user's hardware keyboard input.
            mSearchBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    // The search runs on ACTION_UP, not ACTION_DOWN, so one Enter press starts
                    // exactly one search through the button's click handler.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            // Try to search location if search text was entered.
                            if (mSearchButton != null) {
                                mSearchButton.performClick();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            // Configure logic responsible for handling focus changes.
            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gotFocus) {
                    if (!gotFocus) {
                    // Search box looses focus. Hide virtual keyboard.
                        hideVirtualKeyboard();
                    }
                }
            });

            mSearchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Show the clear button and switch the list mode depending on whether
                // the search field contains some text.
                @Override
                public void afterTextChanged(Editable s) {
                    // Each text change, including programmatic setText, updates the clear button,
                    // switches the list mode and queues a search for the new text.
                    mClearTextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    if (s.length() > 0) {
                        switchToSearchMode();
                    } else {
                        switchToRecentMode();
                    }
                    sendSearchLocationMessage(s.toString());
                }
            });

            mSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the field is assumed to open the soft keyboard, so later list
                    // touches and the close button will hide it.
                    mVirtualKeyboardOn = true;
                }
            });
        }
    }

    private void switchToSearchMode() {
        currentMode = SEARCH_MODE;
        hideRecentContainer();
        updateData(null);
    }

    private void switchToRecentMode() {
        // With recent locations disabled, an empty field shows an empty search list instead.
        if (!mAddRecentLocations) {
            switchToSearchMode();
            return;
        }

        currentMode = RECENT_MODE;

        // With no recent locations, the mode is still RECENT_MODE, but the container and adapter
        // keep whatever they showed before.
        if (recentLocations != null && !recentLocations.isEmpty()) {
            showRecentContainer();
            updateData(recentLocations);
        }
    }

    private void updateData(List<WSILocation> locations) {
        adapter.updateAdapter(locations);
    }

    /**
     * This is the path used by the search button and by Enter. Empty text only reopens the
     * keyboard, while non-empty text shows the progress dialog before queueing the search.
     */
    private synchronized void searchLocations() {
        String text = mSearchBox != null ? mSearchBox.getText().toString() : null;
        if (text != null && !"".equals(text)) {
            // Hide virtual keyboard.
            hideVirtualKeyboard();

            cancelLocationSearchTaskIfRunning();

            showProgressIndicatorDialog();
            // Queueing a message drops any search still pending from typing, so only this text is
            // searched.
            sendSearchLocationMessage(text);

        } else {
            showVirtualKeyboard();
        }
    }

    private void showVirtualKeyboard() {
        if (mSearchBox != null && mInputManager != null) {
            mSearchBox.requestFocus();
            // The field must hold focus before showSoftInput, or the keyboard has no target view.
            mInputManager.showSoftInput(mSearchBox, 0);
            mVirtualKeyboardOn = true;
        }
    }

    private void hideVirtualKeyboard() {
        if (mSearchBox != null && mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            mVirtualKeyboardOn = false;
        }
    }

    private synchronized void showProgressIndicatorDialog() {
        mComponentsProvider.getNavigator().showDialog(
                10006);
    }

    private synchronized void hideProgressIndicator() {
        // The task's onPostExecute calls this, and mComponentsProvider is checked for null before
        // use.
        if (mComponentsProvider != null) {
            mComponentsProvider.getNavigator()
                    .dismissDialog(10006);
        }
    }

    private DialogFragmentBuilder createProgressIndicatorDialogBuilder() {
        final ProgressDialogFragmentBuilder pdb = DialogBuildersFactory.createProgressDialogFragmentBuilder(
                getActivity(), mComponentsProvider.getNavigator(),
                10006);
        pdb.setMessage(R.string.location_search_progress_mes);
        // Being cancelable lets the user dismiss the dialog; the running task is not cancelled by
        // that.
        pdb.setCancelable(true);
        return pdb;
    }

    private void sendSearchLocationMessage(String locationNameForSearch){
        // Removing earlier messages means rapid typing only searches the newest text. For example,
        // typing "Par" and then "Pari" before the handler runs leaves only "Pari" queued.
        mUiThreadHandler.removeMessages(MSG_LOCATION_SEARCH);
        mUiThreadHandler.sendMessage(mUiThreadHandler.obtainMessage(
                MSG_LOCATION_SEARCH, locationNameForSearch));
    }

    private void searchLocation(String locationName) {
        cancelLocationSearchTaskIfRunning();
        // Command branch: for example "wsi.console" sets 1 log day and "wsi.log-" sets 0.
        // "wsi.log5" becomes "5" after the replaceAll, and that number is passed through a 1-to-10
        // range clamp, so "wsi.log20" would give 10.
        if (locationName.startsWith(SECRET_LOCATION)) {
            WSIAppConsoleSettings wsiAppConsoleSettings = mWsiApp.getSettingsManager()
                    .getSettings(WSIAppConsoleSettings.class);
            if (locationName.equals(SECRET_CONSOLE_LOCATION)) {
                wsiAppConsoleSettings.setEnabledLogDays(1);
            } else if (locationName.startsWith(SECRET_LOG_OFF)) {
                wsiAppConsoleSettings.setEnabledLogDays(0);
            } else if (locationName.startsWith(SECRET_LOG)) {
                int days = ParserUtils.intValue(locationName.replaceAll(SECRET_LOG, ""), 2);
                wsiAppConsoleSettings.setEnabledLogDays(MathUtils.Range(1, 10).clamp(days));
            }
            // No new task starts for command text, and the previous task has already been
            // cancelled above.
            if (mLocationSearchTask != null) {
                mLocationSearchTask.cancel(true);
            }

        } else {
            // A new task is created for every search, because an AsyncTask instance can be
            // executed only once.
            mLocationSearchTask = new LocationSearchTask();
            mLocationSearchTask.execute(locationName);
        }
    }

    private void cancelLocationSearchTaskIfRunning() {
        // isFinished is only set in onPostExecute, so a task that was cancelled earlier still
        // counts as running, and cancel is called on it again.
        if (mLocationSearchTask != null && !mLocationSearchTask.isFinished()) {
            mLocationSearchTask.cancel(true);
        }
    }

    private class LocationSearchTask extends AsyncTask<String, Void, List<WSILocation>> {
        /**
         * Written only by onPostExecute on the UI thread and read by
         * cancelLocationSearchTaskIfRunning on the UI thread.
         */
        private boolean isFinished;

        @Override
        protected List<WSILocation> doInBackground(String... params) {
            List<WSILocation> result = null;
            // A task cancelled before it starts returns null without contacting the provider;
            // connection and parse failures also leave the result null.
            if (!isDismissed()) {
                try {
                    result = mWsiApp.getLocationSearchProvider()
                            .searchLocation(params[0], mWsiApp);
                } catch (ConnectionException e) {
                    ALog.e.tagMsg(this, e);
                } catch (XmlParseException e) {
                    ALog.e.tagMsg(this, e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<WSILocation> result) {
            if (!isDismissed()) {
                // An empty or failed result leaves the previous list in place and reopens the
                // keyboard so the user can edit the text.
                if (result != null && !result.isEmpty()) {
                    updateData(result);
                } else {
                    showVirtualKeyboard();
                }
            }

            // The progress dialog is dismissed even when the task was dismissed, so it does not
            // stay on screen.
            hideProgressIndicator();
            isFinished = true;
        }

        private boolean isDismissed() {
            // Cancellation through cancel(true) may interrupt the worker thread, so both the
            // cancelled flag and the interrupt state are checked.
            return isCancelled() || Thread.currentThread().isInterrupted();
        }

        private boolean isFinished() {
            return isFinished;
        }
    }

    private void startEditNicknameLocationScreen(WSILocation location, boolean setAsCurrent, boolean isNicknameEditorVisible) {
        if (location != null) {
            // Locations picked while recent locations are enabled are flagged as recent but not
            // yet saved, so the nickname screen can treat them that way.
            if (mAddRecentLocations) {
                location.setRecentLocation(true);
                location.setRecentLocationState(WSILocation.RECENT_STATE_NOT_SAVED);
            }

            final Bundle args = new Bundle();
            args.putParcelable("location_key", location);
            args.putBoolean("location_set_as_current_key", setAsCurrent);
            // The nickname screen gets the same two parameters this screen received, and it sends
            // result 1002 back through onNavigation.
            args.putBoolean("new_location_key", true);
            args.putBoolean("param_show_nickname_editor", isNicknameEditorVisible);
            args.putBoolean("param_add_recent_locations", mAddRecentLocations);
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME,
                    args, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

    /**
     * Gets search result item layout.
     * @return search result item layout id.
     */
    @LayoutRes
    private int getSearchResultListViewItemLayout() {
        return R.layout.location_search_item;
    }

    @Override
    protected int getLayout() {
        return R.layout.location_search_fragment;
    }
}
