/*
 * Groups watch/warning areas for one callout with a fixed title, a content layout and a list
 * adapter that has one row per area. Each row is tinted with its area's fill color at half
 * opacity. The row's title and description text use a color chosen for that tint blended onto the
 * callout background.
 */
package com.belronor.android.framework.ui.overlay.item.warning;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnselectableArrayAdapter;

import java.util.List;

/**
 * Defines WatchWarningArea container object for usage with GeoCallout. 
 * This class provides callout title as string object, content layout
 * and the list adapter for the callout rows.
 */
public class WatchWarningCollection extends
        GeoOverlayItemCollection<WatchWarningArea> {


	public WatchWarningCollection(List<WatchWarningArea> collection) {
		super(collection);
	}


	@Override
	public String getCalloutTitle(Resources res) {
		return res.getString(R.string.ww_callout_title);
	}

	@Override
	public int getCalloutContentLayout() {
	    return R.layout.geo_callout_watchwarning_content_layout;
	}
	
	@Override
	public ListAdapter getAdapter(Context context) {
	    // Rows use the list-item layout, with the description view as the base adapter's text
	    // view, over the collection's items.
	    return new WWGeoCalloutListAdapter(context, R.layout.geo_callout_ww_list_item,
                R.id.geo_callout_ww_desc, items);
	}
	
    protected class WWGeoCalloutListAdapter extends
            UnselectableArrayAdapter<WatchWarningArea> {
        
        /**
         * 0x80 is 128 of 255, about half opacity for the row tint.
         */
        private static final int ROW_BACKGROUND_ALPHA = 0x80;

        public WWGeoCalloutListAdapter(Context context, int resource,
                int textViewResourceId, List<WatchWarningArea> objects) {
            super(context, resource, textViewResourceId, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            
            WatchWarningArea item = getItem(position);
            int backgroundColor = ResourceUtils.applyAlpha(item.getStyle().fillColor, ROW_BACKGROUND_ALPHA);
            View row = view.findViewById(R.id.gc_ww_row);
            row.setBackgroundColor(backgroundColor);
            
            // The row is translucent, so the text color is picked from the tint blended with the
            // callout background rather than from the tint alone.
            int calloutBackground = getContext().getResources().getColor(R.color.geo_callout_background);
            int textColor = ResourceUtils.getTextColor(
                ResourceUtils.blendColors(
                    backgroundColor, calloutBackground
                )
            );
            
            TextView title = (TextView) view.findViewById(R.id.geo_callout_ww_title);
            title.setTextColor(textColor);
            // Title and description come from the area's own row title and description.
            title.setText(item.getRowTitle(getContext()));
            
            TextView desc = (TextView) view.findViewById(R.id.geo_callout_ww_desc);
            desc.setTextColor(textColor);
            desc.setText(item.getDescription(getContext().getResources()));
            
            return view;
        }
        
    }

}
