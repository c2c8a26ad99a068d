/*
 * Builds a navigation bar that steps through the locations held by a LocationManager. The
 * constructor stores the manager and then inflates the bar's layout and wires its controls: the
 * previous and next buttons and horizontal flings on the location label call the manager's move
 * methods. Callers then use updateNavBar to show or hide the arrows and refresh the label, or
 * updateNavBarLocation to set the label text directly.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;

public class NavBarWidget extends FrameLayout {

    /**
     * Read by the button and fling handlers only when they fire, and by updateNavBar, which does
     * nothing while this is null.
     */
    private LocationManager locationManager;

    public NavBarWidget(final Context context, LocationManager locationManager) {
        super(context);

        this.locationManager = locationManager;

        initWidget();
    }

    private void initWidget() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.nav_bar_widget, (ViewGroup) findViewById(R.id.nav_bar_root));

        // Passing -1 for width and height means MATCH_PARENT, so the inflated layout fills this
        // frame.
        addView(layout, -1, -1);

        // backward button
        View v = findViewById(R.id.prev_location);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                locationManager.moveToPreviousLocation();
            }
        });

        // forward button
        v = findViewById(R.id.next_location);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                locationManager.moveToNextLocation();
            }
        });

        // location text box
        v = findViewById(R.id.current_location);
        // A no-op listener that makes the label clickable; a listener passed to this widget's
        // setOnClickListener replaces it.
        v.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });

        final GestureDetector navbarGestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener(){
            
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {
                    // A positive or zero horizontal velocity moves to the next location and a
                    // negative one to the previous; returning true marks the fling as handled.
                    if (velocityX >= 0) {
                        locationManager.moveToNextLocation();                        
                    } else {
                        locationManager.moveToPreviousLocation();
                    }
                    return true;
                }
        });
        
        // Every touch on the label is fed to the gesture detector, and the detector's result
        // decides whether the touch is consumed.
        v.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return navbarGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Sends clicks to the location label instead of the whole bar; a null listener is ignored, so
     * the label keeps its current listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l != null) {
            View v = findViewById(R.id.current_location);
            v.setOnClickListener(l);
        }
    }

    public void updateNavBar() {
        if ((locationManager != null) && locationManager.isInitialized()) {

            // With zero or one location there is nothing to step to, so both arrows are hidden but
            // keep their space, since INVISIBLE is used rather than GONE.
            if (locationManager.getLocationHolder().getLocationsAsList().size() <= 1) {
                findViewById(R.id.prev_location).setVisibility(INVISIBLE);
                findViewById(R.id.next_location).setVisibility(INVISIBLE);
            } else {
                findViewById(R.id.prev_location).setVisibility(VISIBLE);
                findViewById(R.id.next_location).setVisibility(VISIBLE);
            }

            TextView t = (TextView) findViewById(R.id.current_location);

            if (t != null) {
                // set the location name
                Location l = locationManager.getCurrentLocation();
                updateNavBarLocation(l);
            }
        }
    }

    public void updateNavBarLocation(Location l) {
        TextView t = (TextView) findViewById(R.id.current_location);
        // A null location shows the searching text instead of a name.
        if (l == null) {
            t.setText(R.string.searching);
        } else {
            t.setText(l.getShortDescription());
        }
    }
}
