package com.belronor.android.framework.ui.overlay.geodata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;

/**
 * Shows the callout of the tapped geodata items in its holder view over the map:
 * the title of their kind and a row for each item. A tap on the callout hides it.
 */
public class GeoCalloutHelper {

    private final Context context;
    private final ViewGroup calloutHolder;

    public GeoCalloutHelper(Context context, ViewGroup calloutHolder) {
        this.context = context;
        this.calloutHolder = calloutHolder;
        calloutHolder.setVisibility(View.GONE);
    }

    public void updateGeoCallout(GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>> collection) {
        calloutHolder.removeAllViews();
        View callout = LayoutInflater.from(context).inflate(collection.getCalloutContentLayout(),
                calloutHolder, false);
        ((TextView) callout.findViewById(R.id.geo_callout_title))
                .setText(collection.getCalloutTitle(context.getResources()));
        ((ListView) callout.findViewById(R.id.geo_callout_list)).setAdapter(collection.getAdapter(context));
        callout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGeoCallout();
            }
        });
        calloutHolder.addView(callout);
        calloutHolder.setVisibility(View.VISIBLE);
    }

    public void hideGeoCallout() {
        calloutHolder.removeAllViews();
        calloutHolder.setVisibility(View.GONE);
    }

    public boolean isGeoCalloutShown() {
        return calloutHolder.getVisibility() == View.VISIBLE;
    }
}
