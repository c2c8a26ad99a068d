/*
 * A RecyclerView adapter base over a list of locations with a checked flag per position.
 * onBindViewHolder passes each position and its location to the holder's bindData, while
 * subclasses create the holders.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.Collections;
import java.util.List;

abstract class BaseLocationAdapter extends RecyclerView.Adapter<BaseLocationVH> {

    /**
     * A null list becomes an empty immutable list, so the item count is 0.
     */
    final List<WSILocation> mLocations;

    /**
     * Keyed by adapter position, not by location. Unset positions read as unchecked, and flags do
     * not shift when items move.
     */
    final SparseBooleanArray mCheckedItems = new SparseBooleanArray();

    BaseLocationAdapter(final List<WSILocation> locations) {
        mLocations = (locations == null) ? Collections.emptyList() : locations;
    }

    public void setItemChecked(int position, boolean isChecked){
        mCheckedItems.put(position, isChecked);
    }

    WSILocation getItem(final int index) {
        return mLocations.get(index);
    }

    boolean isItemChecked(int position){
        return mCheckedItems.get(position, false);
    }

    @Override
    public void onBindViewHolder(final BaseLocationVH baseLocationVH, final int position) {
        baseLocationVH.bindData(position, mLocations.get(position));
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }
}
