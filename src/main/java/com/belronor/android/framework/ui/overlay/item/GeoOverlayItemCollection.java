/*
 * Holds the overlay items shown together in one callout and builds the list adapter for it. Each
 * row gets the item's marker bitmap and its getDescription text, plus a separator that is hidden
 * only on the last row. Subclasses supply the callout title and content layout.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.utils.UnselectableArrayAdapter;

import java.util.List;

public abstract class GeoOverlayItemCollection<T extends GeoObjectOverlayItem<?>> {

	protected class GeoCalloutListAdapter extends UnselectableArrayAdapter<T> {
	    public GeoCalloutListAdapter(Context context, int calloutListItemLayoutId,
	                                 int calloutTextViewId, List<T> geoOverlayItemCollection) {
	        super(context, calloutListItemLayoutId, calloutTextViewId, geoOverlayItemCollection);
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view =  super.getView(position, convertView, parent);
	
	        fillRow(view, getItem(position));
	
	        // Both branches are needed because a recycled row view may still carry the other
	        // visibility from a previous position.
	        if (position == getCount() - 1) {
	            view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
	        } else {
	            view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
	        }	
	
	        return view;
	    }
	
	    protected void fillRow(View view, T geoOverlayItem) {
	        ImageView icon = (ImageView) view.findViewById(R.id.geo_callout_icon);
	        // The marker returned by getMarker(0) must be a BitmapDrawable, or this cast throws
	        // ClassCastException.
	        Bitmap geoIcon = ((BitmapDrawable) geoOverlayItem.getMarker(0)).getBitmap();
	
	        icon.setImageBitmap(geoIcon);
	
	        TextView text = (TextView) view.findViewById(R.id.geo_callout_text);
	
	        text.setText(geoOverlayItem.getDescription(getContext().getResources()));
	    }
	}
	
	/**
	 * The same list is handed to the adapter, so the callout rows follow its order.
	 */
	protected List<T> items;

    public GeoOverlayItemCollection( List<T> items ) {
        this.items = items;
    }

    public abstract String getCalloutTitle( Resources res );

    public ListAdapter getAdapter( Context context ) {
        return new GeoCalloutListAdapter( context, R.layout.geo_callout_list_item,
                R.id.geo_callout_text, items );
    }

    public abstract int getCalloutContentLayout();

    /**
     * An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    protected T getFirstItem() {
        return items.get(0);
    }
}
