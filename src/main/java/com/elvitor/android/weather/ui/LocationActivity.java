/*
 * Lets the user manage saved locations: choose one as current, mark one as home, delete one, or
 * open search to add one. onCreate wires the add and done buttons and item selection. onStart
 * rebuilds the list adapter from the location manager's holder, and onStop saves the locations if
 * they changed. LocationAdapter inflates each row and tags it with its Location, which is null for
 * the current-location entry. The shared home and delete listeners read that tag back through
 * getParentLocation, which expects the clicked icon's direct parent to be the tagged row. Edits
 * mark the manager as changed and then refresh the list.
 */
package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationsHolder;
import com.belronor.android.framework.wxdata.utils.LocationUtilities;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity {

    private LocationManager locationManager;
    private WeatherApp weatherApp;
    private ListView locationListView;
    private Drawable homeLocationIcon;
    private Drawable unselectedLocationIcon;
    private Drawable delLocationIcon;
    /**
     * One instance serves every row; the row it acts on comes from the clicked icon's parent tag.
     */
    final HomeLocationOnClickListener defLocationOnClickListener = new HomeLocationOnClickListener();
    final LocationDeleteOnClickListener locationDelOnClickListener = new LocationDeleteOnClickListener();

    String getScreenName() {
        return "Locations";
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Typing starts a local search; onSearchRequested and startSearch both redirect it to
        // LocationSearchActivity.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        setContentView(R.layout.locations_list_view);

        weatherApp = (WeatherApp) getApplication();

        final ImageView locationAdd = (ImageView) findViewById(R.id.locations_add);
        if (locationAdd != null) {
            locationAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSearchRequested();
                }
            });
        }

        final View done = findViewById(R.id.locations_done);
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }

        locationManager = weatherApp.getDataLayerAccessor().getLocationManager();

        locationListView = (ListView) findViewById(R.id.locations_list);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
                final Location location = (Location) locationListView.getItemAtPosition(position);

                // The null item at position 0 stands for the device's current location, so
                // choosing it switches to the mobile location; any other item becomes the current
                // stationary location.
                if (location == null && position == 0)
                // case if fake location for current location used
                {
                    locationManager.setMobileLocationAsCurrent();
                } else {
                    locationManager.setStationaryLocationAsCurrent(location);
                }

                // Returns RESULT_OK with the launching intent so the caller can reload for the new
                // location.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });

        homeLocationIcon = getResources().getDrawable(R.drawable.btn_star_big_on);
        unselectedLocationIcon = getResources().getDrawable(R.drawable.btn_star_big_off);
        delLocationIcon = getResources().getDrawable(R.drawable.ic_delete);
    }

    @Override
    protected void onStart() {
        super.onStart();
        weatherApp.setActivityStarted(LocationActivity.class);

        weatherApp.getAnalyticsProvider().onStartSession(this);

        // Rebuilt on every start, so locations added through the search screen appear on return.
        setListAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        weatherApp.getAnalyticsProvider().onEndSession(this);

        weatherApp.setActivityStopped(LocationActivity.class);
        if (locationManager != null) {
            // Locations are only persisted here; edits made on this screen just mark the manager
            // as changed.
            locationManager.saveLocationsIfChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        weatherApp.getAnalyticsProvider().onPageOpen(getScreenName());
    }

    @Override
    public boolean onSearchRequested() {
        final Intent searchIntent = new Intent(this, LocationSearchActivity.class);
        startActivity(searchIntent);
        // Opens LocationSearchActivity in place of the platform search dialog.
        return false;
    }

    private void setListAdapter() {
        // The provider state goes both to the holder and to the adapter, which uses it when
        // deciding whether to offer delete. An absent or uninitialised manager yields an empty
        // list.
        final boolean isCurLocationEnabled = LocationUtilities.isAnyLocationProviderEnabled(this);
        final List<Location> list = locationManager != null && locationManager.isInitialized() ? locationManager
                .getLocationHolder().getLocationsForManagement(isCurLocationEnabled) : new ArrayList<Location>();
        locationListView.setAdapter(new LocationAdapter(this, android.R.layout.simple_list_item_1, list,
                isCurLocationEnabled));
    }

    @Override
    public void startSearch(final String initialQuery, final boolean selectInitialQuery, final Bundle appSearchData,
            final boolean globalSearch) {
        final Intent searchIntent = new Intent(this, LocationSearchActivity.class);
        startActivity(searchIntent);
    }

    /**
     * Adapter for locations list view
     */
    private class LocationAdapter extends ArrayAdapter<Location> {
        private LayoutInflater mInflater;
        private boolean incluideDelAction;

        public LocationAdapter(final Context context, final int textViewResourceId, final List<Location> locations,
                boolean isCurrentLocationEnabled) {
            super(context, textViewResourceId, locations);

            // The threshold is 2 when current location is enabled and 1 otherwise, so a two-item
            // list shows delete icons only when current location is off.
            this.incluideDelAction = locations.size() > (isCurrentLocationEnabled ? 2 : 1);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view;
            // A new row is inflated on every call without reusing convertView, so each row gets
            // its own tag and listeners.
            view = mInflater.inflate(R.layout.locations_list_item, null);
            final Location location = getItem(position);

            String text;
            boolean isDelActionEnabled;
            boolean isHomeLocation;
            if (location != null) {
                text = location.getShortDescription();
                isDelActionEnabled = incluideDelAction;
                // A stored location gets the home star only if the mobile location is not home
                // while matching it, and the holder also marks it as home; when the mobile
                // location is home and matches, the star goes to the current-location row instead.
                isHomeLocation = !(locationManager.getLocationHolder().isMobileLocationHome() && locationManager
                        .doesLocationMatchMobile(location));
                if (isHomeLocation) {
                    isHomeLocation = locationManager.getLocationHolder().isHomeLocation(location);
                }
            } else {
                // The null item is the current-location row: fixed text, never deletable, starred
                // when the mobile location is home.
                text = getString(R.string.locations_current_location_item);
                isDelActionEnabled = false;
                isHomeLocation = locationManager.getLocationHolder().isMobileLocationHome();
            }

            final ImageView defLocation = (ImageView) view.findViewById(R.id.default_location_icon);
            defLocation.setImageDrawable(isHomeLocation ? homeLocationIcon : unselectedLocationIcon);
            defLocation.setOnClickListener(defLocationOnClickListener);

            final TextView itemText = (TextView) view.findViewById(R.id.location_description);
            itemText.setText(text);

            final ImageView delAction = (ImageView) view.findViewById(R.id.location_del_icon);
            if (isDelActionEnabled) {
                delAction.setImageDrawable(delLocationIcon);
                delAction.setOnClickListener(locationDelOnClickListener);
            }

            // getParentLocation reads this tag back from an icon click; it is null for the
            // current-location row.
            view.setTag(location);

            return view;
        }
    }

    /**
     * Returns the tag of the view's direct parent when that tag is a Location, otherwise null; a
     * click on the current-location row therefore yields null.
     */
    private Location getParentLocation(final View view) {
        Object tag = null;
        final ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            tag = ((View) parent).getTag();
        }
        if (tag != null && tag instanceof Location) {
            tag = (Location) tag;
        } else {
            tag = null;
        }
        return (Location) tag;
    }

    private class HomeLocationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (locationManager != null) {
                final Location location = getParentLocation(v);
                // The list is only refreshed when setHomeLocation reports a change.
                if (locationManager.setHomeLocation(location)) {
                    setChanged();
                }
            }
        }

        private void setChanged() {
            locationManager.setChanged();
            // Redraws the visible rows so the stars move without rebuilding the adapter.
            locationListView.invalidateViews();
        }
    }

    private class LocationDeleteOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final Location location = getParentLocation(v);
            if (locationManager != null) {
                final LocationsHolder lh = locationManager.getLocationHolder();
                final AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);

                builder.setMessage(
                        String.format(getString(R.string.delete_location_confirmation_pattern_mes),
                                location.getShortDescription())).setCancelable(true)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The current location is read before deletion so that deleting it
                                // can clear the current stationary location and report RESULT_OK.
                                final Location curLocation = locationManager.getCurrentLocation();
                                if (lh.deleteLocation(location)) {
                                    locationManager.setChanged();
                                    // The adapter is rebuilt because the shorter list can fall to
                                    // the threshold at which delete icons are hidden.
                                    setListAdapter();
                                    if (location.equals(curLocation)) {
                                        locationManager.setStationaryLocationAsCurrent(null);
                                        setResult(RESULT_OK);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        }
    }
}
