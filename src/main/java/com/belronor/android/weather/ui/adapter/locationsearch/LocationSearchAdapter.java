package com.belronor.android.weather.ui.adapter.locationsearch;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations a search found (or the recent ones), a row each with the place's full name; a click on a row tells
 * the listener which location was chosen.
 */
public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.LocationViewHolder> {

    private final OnItemClickListener<WSILocation> mListener;
    private final int mItemLayout;
    private final List<WSILocation> mLocations = new ArrayList<>();

    /**
     * @param itemLayout the row's layout, with the text view {@code location_search_item_name}
     */
    public LocationSearchAdapter(OnItemClickListener<WSILocation> listener, @LayoutRes int itemLayout) {
        mListener = listener;
        mItemLayout = itemLayout;
    }

    /**
     * Shows these locations in place of those shown; null for none.
     */
    public void updateAdapter(List<WSILocation> locations) {
        mLocations.clear();
        if (locations != null) {
            mLocations.addAll(locations);
        }
        notifyDataSetChanged();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        holder.mName.setText(mLocations.get(position).getLongDescription(false));
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;

        LocationViewHolder(View itemView) {
            super(itemView);
            mName = Ui.viewById(itemView, R.id.location_search_item_name);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onClick(mLocations.get(position));
                }
            });
        }
    }
}
