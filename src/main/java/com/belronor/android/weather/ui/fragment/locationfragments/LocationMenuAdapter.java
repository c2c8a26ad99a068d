/*
 * Backs a RecyclerView of locations in which a null entry stands for the follow-me (GPS) row and
 * every other entry is a stored location. getItemViewType picks the holder from that null check,
 * and isItemChecked marks the active row by comparing each entry with the settings' current
 * location and GPS flag. A row click hands its position and item to the registered
 * ILocationClickListener. The save button records its position as saved, then onSaveClick either
 * marks a recent location as saved or inserts a saved copy of the current location at index 1.
 * FollowMeHolder reuses LocationHolder's binding with the GPS location swapped in.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.mapsdk.utils.ObjUtils;

import java.util.List;

public class LocationMenuAdapter extends BaseLocationAdapter {

    private static final int VIEW_TYPE_UNDEFINED = 0;
    /**
     * Only these two types come back from getItemViewType; onCreateViewHolder throws for any other
     * value.
     */
    private static final int VIEW_TYPE_FOLLOW_ME = 1;
    private static final int VIEW_TYPE_LOCATION = 2;

    /**
     * Read to decide which row is checked and to build the follow-me row, and written when a
     * location is saved.
     */
    private final WSIAppLocationsSettings mLocationsSettings;
    /**
     * Row clicks call this without a null check, so it must be set before any row can be clicked.
     */
    private ILocationClickListener mLocationClickListener;

    public LocationMenuAdapter(WSIAppLocationsSettings locationsSettings, List<WSILocation> items) {
        super(items);
        mLocationsSettings = locationsSettings;
    }

    public void setLocationClickListener(ILocationClickListener listener) {
        mLocationClickListener = listener;
    }

    @Override
    public BaseLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case VIEW_TYPE_LOCATION:
                view = inflater.inflate(R.layout.item_location_manage, parent, false);
                return new LocationHolder(view);
            case VIEW_TYPE_FOLLOW_ME:
                view = inflater.inflate(R.layout.item_location_gps, parent, false);
                return new FollowMeHolder(view);
            default:
                throw new IllegalArgumentException("view type is not implemented");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For the list [null, A, B] this gives types 1, 2, 2, so only a null entry gets the
        // follow-me layout.
        return mLocations.get(position) == null ? VIEW_TYPE_FOLLOW_ME : VIEW_TYPE_LOCATION;
    }

    @Override
    public boolean isItemChecked(int position) {
        WSILocation location = getItem(position);

            // The follow-me row is checked only while GPS is current. A stored row is checked when
            // it equals the current location and GPS is not current, so at most the follow-me row
            // or matching stored rows light up, never both.
            if (location == null && mLocationsSettings.isGPSLocationSetAsCurrent()) {
                return true;
            } else if (ObjUtils.equals(mLocationsSettings.getCurrentLocation(), location) &&
                    !mLocationsSettings.isGPSLocationSetAsCurrent()) {
                return true;
            }

        return false;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the listener so a detached adapter keeps no reference to its host.
        mLocationClickListener = null;
    }

    private WSILocation getCurrentLocation() {
        return mLocationsSettings.getCurrentLocation();
    }

    /**
     * Saved flags are keyed by adapter position, not by location.
     */
    private void putSavedPosition(int position) {
        mCheckedItems.put(position, true);
    }

    private boolean isSavedPosition(int position) {
        return mCheckedItems.get(position, false);
    }

    private void onSaveClick(int position) {
        WSILocation current = getItem(position);
        if (current != null) {
            // A stored row is marked saved and removed from the settings' recent locations; the
            // row is then rebound so its button shows the saved state.
            current.setRecentLocationState(WSILocation.RECENT_STATE_SAVED);

            mLocationsSettings.deleteRecentLocation(current);

            notifyItemChanged(position);
        } else {
            WSILocation follow = getCurrentLocation();
            if (follow != null) {
                // A new WSILocation built from the current location is what gets saved, so the
                // state change is applied to that new object rather than to the one the settings
                // return as current.
                follow = new WSILocation(follow);
                follow.setRecentLocationState(WSILocation.RECENT_STATE_SAVED);

                mLocationsSettings.addStationaryLocation(follow);
                // Index 1 puts the new entry directly below the follow-me row at index 0. Row 0 is
                // rebound so its save button re-evaluates, and row 1 is announced as inserted.
                mLocations.add(1, follow);

                notifyItemChanged(0);
                notifyItemInserted(1);
            }
        }
    }

    protected class FollowMeHolder extends LocationHolder {

        private final SwitchCompat mSwitchFollowMe;

        private FollowMeHolder(View rootView) {
            super(rootView);
            mSwitchFollowMe = (SwitchCompat) Ui.viewById(rootView, R.id.switch_follow_me);
        }

        @Override
        public void bindData(int position, WSILocation data) {
            Context context = mTextOrigin.getContext();
            boolean isFollowMeEnabled = PermissionUtils.isLocationPermissionsGranted(context);
            // The incoming item is ignored. With location permission the row binds the GPS
            // location; without it, it binds null, so the base binding hides the origin text and
            // save button.
            data = isFollowMeEnabled ? LocationMenuAdapter.this.mLocationsSettings.getGPSLocation() : null;

            super.bindData(position, data);

            mTextAlias.setText(R.string.alert_current_location_item);
            mTextAlias.setVisibility(View.VISIBLE);

            if(data != null) {
                mTextOrigin.setText(data.getShortDescription());
            }
            Ui.setVisiblityIf(mTextOrigin, data != null);

            WSILocation currCurrentItem = getCurrentLocation();
            boolean isCurrentLocationExist =
                LocationUtils.isCurrentLocationExistsInStationList(currCurrentItem, mLocations);

            boolean isSaved = isSavedPosition(position);
            // Evaluated as (checked && !exists) || saved. If GPS is current and the current
            // location is not yet in the list, the button shows; once that position is saved, it
            // stays visible whatever the other checks return.
            boolean isEnableSave = isItemChecked(position) && !isCurrentLocationExist || isSaved;
            Ui.setVisiblityIf(mButtonSaveLocation, isEnableSave);

            // Init FollowMe switch
            mSwitchFollowMe.setVisibility(isFollowMeEnabled ? View.GONE : View.VISIBLE);
            // Remove listener to avoid recursive calls
            mSwitchFollowMe.setOnCheckedChangeListener(null);
            // Visible only when permission is missing, so an unchecked switch invites the user to
            // enable follow-me.
            mSwitchFollowMe.setChecked(isFollowMeEnabled);
            mSwitchFollowMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling the switch acts like a click on the follow-me item
                    FollowMeHolder.this.itemView.performClick();
                }
            });
        }
    }

    protected class LocationHolder extends BaseLocationVH {

        final HeadlineAlert mHeadlineAlert;
        final TextView      mTextAlias;
        final TextView      mTextOrigin;
        final Button        mButtonSaveLocation;

        /**
         * Listeners are set once per holder and read getAdapterPosition at click time, so a
         * recycled holder always reports the row it currently shows.
         */
        LocationHolder(View rootView) {
            super(rootView);
            mTextAlias = (TextView) Ui.viewById(rootView, R.id.location_item_alias);
            mTextOrigin = (TextView) Ui.viewById(rootView, R.id.location_item_original);
            mHeadlineAlert = (HeadlineAlert) Ui.viewById(rootView, R.id.location_alert_count);
            mButtonSaveLocation = (Button) Ui.viewById(rootView, R.id.location_save_location_btn);

            final LocationHolder holder = this;
            rootView.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                LocationMenuAdapter lda = holder.getOuter();
                // The third argument is always false here.
                lda.mLocationClickListener.onLocationClick(position, lda.getItem(position), false);
            });

            mButtonSaveLocation.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                LocationMenuAdapter outer = holder.getOuter();
                // Skips a second save for a position already saved.
                if (!outer.isSavedPosition(position)) {
                    outer.putSavedPosition(position);
                    outer.onSaveClick(position);
                }
            });
        }

        @Override
        public void bindData(int position, WSILocation data) {
            // A checked row gets the mid-grey background and any other row the dark grey one.
            int colorResId = isItemChecked(position)
                ? R.color.standardMidGreyColor : R.color.standardDarkGreyColor;
            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));

            boolean showOriginal = false;
            boolean saveBtnVisible = false;
            boolean isSaved = isSavedPosition(position);

            if (data != null) {
                String recentShort = data.getShortDescription();
                String recentFull = data.getLongDescription(false);

                mTextAlias.setText(recentShort);
                mTextOrigin.setText(recentFull);

                // The origin line shows only when the long description differs from the short one.
                showOriginal = !recentShort.equals(recentFull);
                mHeadlineAlert.update(data);
                // Already-saved rows keep the button visible, restyled below as a label.
                saveBtnVisible = isLocationCanSave(position, data) || isSaved;

                mButtonSaveLocation.setText(
                    isSaved ? R.string.locations_list_saved_location : R.string.locations_list_save_location);
                mButtonSaveLocation.setTextColor(
                    isSaved ? ContextCompat.getColor(getContext(), R.color.whiteA99)
                            : ContextCompat.getColor(getContext(), R.color.white)
                );
                // A saved button loses its selector background and uses the dimmer white text.
                mButtonSaveLocation.setBackground(
                    isSaved ? null : ContextCompat.getDrawable(getContext(), R.drawable.save_location_btn_selector)
                );
            }

            // Null data hides the alias; FollowMeHolder sets its own label and makes it visible
            // again after calling this.
            mTextAlias.setVisibility(data != null ? View.VISIBLE : View.GONE);
            mTextOrigin.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
            mButtonSaveLocation.setVisibility(saveBtnVisible ? View.VISIBLE : View.GONE);
        }

        private boolean isLocationCanSave(int position, WSILocation data) {
            // Saving is offered only for the checked row when it is a recent location still in the
            // not-saved state.
            return isItemChecked(position) && data.isRecentLocation()
                && data.getRecentLocationState() == WSILocation.RECENT_STATE_NOT_SAVED;
        }

        private LocationMenuAdapter getOuter() {
            return LocationMenuAdapter.this;
        }
    }
}
