/*
 * Drives a RecyclerView for managing locations: index 0 of mLocations backs a follow-me row, later
 * indexes back ordinary location rows, and one trailing row shows a location-limit label. Rows let
 * the user mark a location current, toggle alerts, save a recent location, delete, edit and drag
 * to reorder. Each action updates WSIAppLocationsSettings directly or reports to the
 * ManageLocationController supplied at construction. Holders share adapter state:
 * oldCurrentLocationCheckbox tracks the single checked current-location box, and mCheckedItems
 * records saved rows by adapter position. Drag gestures reach onLocationMove through the
 * ItemTouchHelper attached in onAttachedToRecyclerView.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemDragHelper;

import java.util.Collections;
import java.util.List;

public class ManageLocationsAdapter extends BaseLocationAdapter implements IReorderLocationController {

    /**
     * Adapter position and mLocations index of the follow-me row; onLocationMove subtracts it to
     * get indexes in the settings' stationary list.
     */
    private final static int FOLLOW_ME_POSITION = 0;

    private static final int VIEW_TYPE_UNDEFINED = 0;
    private static final int VIEW_TYPE_FOLLOW_ME = 1;
    private static final int VIEW_TYPE_LOCATION = 2;
    private static final int VIEW_TYPE_LIMIT_LABEL = 3;

    private final ItemTouchHelper reorderTouchHelper;
    private final WSIAppLocationsSettings locationsSettings;
    private final ManageLocationController manageLocationController;
    /**
     * Read once in the constructor, so support for push alerts is fixed for the adapter's lifetime
     * and decides whether alert checkboxes exist at all.
     */
    private final boolean canAlert;

    /**
     * Built once and reused; showLocationLimitDialog only shows it, and its OK button just closes
     * it.
     */
    private AlertDialog locationLimitDialog;

    /**
     * Checkbox of whichever holder last became current; it is unchecked when another row takes
     * over, so only one current box stays checked. Holders are recycled, so it is a view, not a
     * position.
     */
    private CheckBox oldCurrentLocationCheckbox = null;
    /**
     * Set by setFollowMeAsCurrent and consumed by the next follow-me bind, which then unchecks the
     * previously current row.
     */
    private boolean followMeJustSet = false;
    private ILocationClickListener locationClickListener;

    public ManageLocationsAdapter(@NonNull final Context context,
                                  @NonNull final WSIAppLocationsSettings locationsSettings,
                                  @NonNull final WSIAppPushAlertsSettings alertsSettings,
                                  @NonNull final List<WSILocation> locations,
                                  @NonNull final ManageLocationController manageLocationController) {
        super(locations);
        // This adapter, as IReorderLocationController, is handed to ItemDragHelper so drag
        // gestures end up in onLocationMove.
        this.reorderTouchHelper = new ItemTouchHelper(new ItemDragHelper(this));
        this.locationLimitDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.max_alert_locations_have_to_deselect)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        this.locationsSettings = locationsSettings;
        this.canAlert = alertsSettings.isAnyPushAlertsTypeSupported();
        this.manageLocationController = manageLocationController;
    }

    @Override
    public BaseLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_FOLLOW_ME:
                return new FollowMeHolder(
                        inflater.inflate(R.layout.follow_me_manage_location, parent, false));
            case VIEW_TYPE_LOCATION:
                return new ManageLocationHolder(
                        inflater.inflate(R.layout.item_manage_location, parent, false));
            case VIEW_TYPE_LIMIT_LABEL:
                return new SimpleViewHolder(
                        inflater.inflate(R.layout.item_location_limit_label, parent, false));
            default:
                // Any type other than the three returned by getItemViewType, VIEW_TYPE_UNDEFINED
                // included, fails fast here.
                throw new IllegalArgumentException("view type is not implemented");
        }
    }

    @Override
    public void onBindViewHolder(BaseLocationVH holder, int position) {
        // A row whose position is not an index of mLocations is not bound; SimpleViewHolder's
        // bindData does nothing anyway.
        if (position < mLocations.size()) {
            holder.bindData(position, mLocations.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last-row test comes first, so the label wins even at position 0. If the base count
        // is 3, getItemCount returns 4: position 3 is the label, 0 follow-me, and 1 and 2 are
        // locations.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LIMIT_LABEL;
        } else if (position == FOLLOW_ME_POSITION) {
            return VIEW_TYPE_FOLLOW_ME;
        } else {
            return VIEW_TYPE_LOCATION;
        }
    }

    // One extra row for the location limit label at the end
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public void onLocationMove(int fromPosition, int toPosition) {
        // Moves that touch a position past the list, such as dropping on the label row, are
        // ignored.
        if (fromPosition >= mLocations.size() || toPosition >= mLocations.size()) {
            return;
        }
        // Adjacent swaps shift the items in between by one. From 1 to 3 on [F,A,B,C]: swap 1,2
        // gives [F,B,A,C], then swap 2,3 gives [F,B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mLocations, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mLocations, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // Settings keep stationary locations without the follow-me slot, so both indexes drop by
        // one; the move above becomes 0 to 2.
        locationsSettings.moveStationaryLocation(fromPosition - 1, toPosition - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        reorderTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Passing null detaches the touch helper from the old RecyclerView so it stops getting
        // touch callbacks.
        reorderTouchHelper.attachToRecyclerView(null);
    }

    /**
     * Row for a non-follow-me location. Listeners are set once per holder and read
     * getAdapterPosition at click time, because recycled holders show different rows.
     */
    public class ManageLocationHolder extends BaseLocationVH {

        private final TextView textAlias;
        private final TextView textOriginal;
        private final Button buttonDelete;
        private final ImageView buttonReorder;
        private final Button buttonEdit;
        private final Button buttonSaveLocation;

        private final SwipeLayout swipeLayout;
        private final LinearLayout swipeBtnConteiner;
        private final FrameLayout currentLocationContainer;
        private final CheckBox currentLocationCheckbox;
        private final FrameLayout alertCheckboxContainer;
        private final AppCompatCheckBox alertCheckbox;
        private final ImageView dragImage;

        ManageLocationHolder(View itemView) {
            super(itemView);
            swipeLayout = Ui.viewById(itemView, R.id.swipelayout);

            this.textAlias = Ui.viewById(itemView, R.id.location_item_alias);
            this.textOriginal = Ui.viewById(itemView, R.id.location_item_original);
            this.alertCheckboxContainer = Ui.viewById(itemView, R.id.alert_container);
            this.alertCheckbox = Ui.viewById(itemView, R.id.alert_checkbox);
            this.currentLocationContainer = Ui.viewById(itemView, R.id.current_location_container);
            this.currentLocationCheckbox = Ui.viewById(itemView, R.id.current_location_checkbox);
            this.buttonDelete = Ui.viewById(itemView, R.id.location_screen_delete_location_btn);
            this.buttonEdit = Ui.viewById(itemView, R.id.location_screen_edit_location_btn);
            this.swipeBtnConteiner = Ui.viewById(itemView, R.id.location_screen_swipe_btn_conteiner);
            this.buttonSaveLocation = Ui.viewById(itemView, R.id.location_save_location_btn);
            this.buttonReorder = Ui.viewById(itemView, R.id.btn_reorder_handle);
            // buttonReorder and dragImage are found by the same id and so refer to one view.
            this.dragImage = Ui.viewById(itemView, R.id.btn_reorder_handle);
            // Alpha 124 of 255 draws the handle at about half opacity.
            dragImage.setImageAlpha(124);
            // Makes the location current in settings, unchecks the box of the previously current
            // row, checks this one and records it as the new old box, then tells the controller.
            currentLocationContainer.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                WSILocation location = adapter().getItem(pos);
                if (location == null) {
                    return;
                }
                adapter().setLocationAsCurrent(location);
                if (adapter().oldCurrentLocationCheckbox != null) {
                    adapter().oldCurrentLocationCheckbox.setChecked(false);
                }
                currentLocationCheckbox.setChecked(true);
                adapter().oldCurrentLocationCheckbox = currentLocationCheckbox;
                adapter().manageLocationController.onCurrentLocationToggle(pos, location);
            });

            if (canAlert) {
                // alertSelected is the state the user asks for. Turning alerts on stops at the
                // limit dialog with the box unchanged. A default location that is not pin-pointed
                // opens the select screen in pin-point mode. Otherwise the controller is told and
                // the box is updated. Turning alerts off always takes the last branch.
                alertCheckboxContainer.setOnClickListener(view -> {
                    int pos = getAdapterPosition();
                    final WSILocation location = adapter().getItem(pos);
                    final boolean alertSelected = !alertCheckbox.isChecked();

                    if (alertSelected && adapter().showLocationLimitDialog()) {
                        return;
                    } else if (alertSelected && location.isDefaultLocation()
                            && !adapter().locationsSettings.isDefaultLocationPinPointed(location)) {
                        adapter().showSelectLocationScreen(pos, true);
                    } else {
                        adapter().manageLocationController.onAlertLocationToggle(pos, location,
                                alertSelected);
                        alertCheckbox.setChecked(alertSelected);
                    }
                });
            } else {
                // No listener is attached when alerts are unsupported; the container is hidden
                // instead.
                alertCheckboxContainer.setVisibility(View.GONE);
            }
            buttonDelete.setOnClickListener(v -> deleteLocationItem(getAdapterPosition()));

            View.OnClickListener onItemClickListener = v -> {
                int pos = getAdapterPosition();
                showSelectLocationScreen(pos, false);
            };
            // Tapping the row body and the edit button do the same thing: open the select screen
            // without pin-point mode.
            Ui.viewById(swipeLayout, R.id.item_view_container).setOnClickListener(onItemClickListener);
            buttonEdit.setOnClickListener(onItemClickListener);

            initSwipe();

            // The saved check makes repeated taps no-ops. The position is marked before
            // onSaveClick because that method's notifyItemChanged rebinds the row, and bindData
            // reads isSavedPosition.
            buttonSaveLocation.setOnClickListener(v -> {
                final int pos = getAdapterPosition();
                if (!adapter().isSavedPosition(pos)) {
                    adapter().putSavedPosition(pos);
                    adapter().onSaveClick(pos);
                }
            });
        }

        @Override
        public void bindData(int pos, WSILocation location) {
            String aliasText = location.getShortDescription();
            String originalText = location.getLongDescription(false);
            textAlias.setText(aliasText);
            // The long description is shown only when it differs from the alias, so identical text
            // is not printed twice.
            textOriginal.setVisibility(aliasText.equals(originalText) ? View.GONE : View.VISIBLE);
            textOriginal.setText(originalText);


            // A row is checked as current only when the follow-me entry is not current, so the
            // follow-me row takes precedence when both match by ID.
            boolean currentLocation = isLocationCurrent(location)
                    && !isLocationCurrent(mLocations.get(FOLLOW_ME_POSITION));

            currentLocationCheckbox.setChecked(currentLocation);
            if (currentLocation) {
                // Binding a current row re-registers its checkbox so the next current change can
                // uncheck it.
                adapter().oldCurrentLocationCheckbox = currentLocationCheckbox;
            }

            setupAlertSwitcher(location);

            boolean saved = adapter().isSavedPosition(pos);
            // A saved row keeps its button, labelled as saved, without background and in a dimmer
            // color, so it does not look tappable.
            buttonSaveLocation.setVisibility(isLocationCanSave(pos, location)
                    || saved ? View.VISIBLE : View.GONE);
            buttonSaveLocation.setText(saved ? R.string.locations_list_saved_location
                    : R.string.locations_list_save_location);
            buttonSaveLocation.setBackground(saved ? null
                    : ContextCompat.getDrawable(getContext(),
                    R.drawable.save_location_btn_selector));
            buttonSaveLocation.setTextColor(saved ? ContextCompat.getColor(getContext(),
                    R.color.whiteA99) : ContextCompat.getColor(getContext(),
                    R.color.white));

            // The reorder handle and the save button are never both visible; rows offering or
            // showing a save lose the drag handle.
            buttonReorder.setVisibility(buttonSaveLocation.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
        }

        public ImageView getDragImage() {
            return dragImage;
        }

        private void initSwipe() {
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Swiping from the right pulls out the delete and edit button container.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeBtnConteiner);
        }

        private ManageLocationsAdapter adapter() {
            return ManageLocationsAdapter.this;
        }

        /**
         * GONE removes the alert area when alerts are unsupported; INVISIBLE keeps its space on
         * unsaved rows so columns stay aligned with other rows.
         */
        private void setupAlertSwitcher(final WSILocation location) {
            if (!canAlert) {
                alertCheckboxContainer.setVisibility(View.GONE);
            } else if (isNotSavedLocation(location)) {
                alertCheckboxContainer.setVisibility(View.INVISIBLE);
            } else {
                alertCheckboxContainer.setVisibility(View.VISIBLE);
                alertCheckbox.setChecked(ManageLocationsAdapter.this.isAlertLocation(location));
            }
        }

        private boolean isLocationCanSave(int pos, WSILocation location) {
            // Saving is offered when the base adapter marks the row checked, or when the location
            // is recent and still in the not-saved state.
            return isItemChecked(pos) || (location.isRecentLocation()
                    && location.getRecentLocationState() == WSILocation.RECENT_STATE_NOT_SAVED);
        }

    }

    /**
     * Holder for the trailing limit label; its layout is static, so binding does nothing.
     */
    public class SimpleViewHolder extends BaseLocationVH {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, WSILocation location) {

        }
    }

    /**
     * Row for the follow-me entry at index 0. Its look depends on location permission, read when
     * the holder is built and re-read on every bind.
     */
    private class FollowMeHolder extends BaseLocationVH {

        private final TextView textAlias;
        private final TextView textOrigin;

        private final FrameLayout currentLocationContainer;
        private final AppCompatCheckBox currentLocationCheckbox;
        private final FrameLayout alertContainer;
        private final AppCompatCheckBox alertCheckbox;
        private final SwitchCompat followMeCheckbox;
        private boolean isLocationPermissionGranted;


        FollowMeHolder(View view) {
            super(view);

            isLocationPermissionGranted = PermissionUtils.isLocationPermissionsGranted(view
                    .getContext());

            textAlias = Ui.viewById(view, R.id.location_item_alias);
            textOrigin = Ui.viewById(view, R.id.location_item_original);
            followMeCheckbox = Ui.viewById(view, R.id.switch_follow_me);
            alertContainer = Ui.viewById(view, R.id.alert_container);
            alertCheckbox = Ui.viewById(view, R.id.alert_checkbox);
            currentLocationContainer = Ui.viewById(view, R.id.current_location_container);
            currentLocationCheckbox = Ui.viewById(view, R.id.current_location_checkbox);

            // If the follow-me slot is still empty, a GPS update is requested instead of changing
            // the current location. Otherwise this row becomes current, as in
            // ManageLocationHolder.
            currentLocationContainer.setOnClickListener(v -> {
                WSILocation location = adapter().mLocations.get(FOLLOW_ME_POSITION);
                if (location == null) {
                    locationsSettings.checkUpdateGPSLocation(true);
                } else {
                    adapter().setLocationAsCurrent(location);
                    if (adapter().oldCurrentLocationCheckbox != null) {
                        adapter().oldCurrentLocationCheckbox.setChecked(false);
                    }
                    currentLocationCheckbox.setChecked(true);
                    adapter().manageLocationController.onCurrentLocationToggle(FOLLOW_ME_POSITION,
                            location);
                    adapter().oldCurrentLocationCheckbox = currentLocationCheckbox;
                }
            });

            if (canAlert) {
                alertContainer.setOnClickListener(v -> {
                    // Without permission, the tap is forwarded to the follow-me switch; if that
                    // checks it, its listener calls onFollowMeClick.
                    if (!isLocationPermissionGranted) {
                        followMeCheckbox.performClick();
                    } else {
                        final boolean alertSelected = !alertCheckbox.isChecked();
                        // Unlike the location rows, the limit check runs before the slot is read,
                        // so it applies even when no location is available yet.
                        if (alertSelected && adapter().showLocationLimitDialog()) {
                            return;
                        }

                        final WSILocation location = adapter().getItem(FOLLOW_ME_POSITION);

                        if (location == null) {
                            locationsSettings.checkUpdateGPSLocation(true);
                        } else if (alertSelected
                                && location.isDefaultLocation()
                                && !locationsSettings.isDefaultLocationPinPointed(location)) {

                            adapter().showSelectLocationScreen(FOLLOW_ME_POSITION, true);
                        } else {
                            // The toggle reports the holder's current adapter position and item,
                            // while the pin-point branch above uses FOLLOW_ME_POSITION.
                            adapter().manageLocationController.onAlertLocationToggle(
                                    getAdapterPosition(),
                                    adapter().getItem(getAdapterPosition()),
                                    alertSelected);
                            alertCheckbox.setChecked(alertSelected);
                        }
                    }
                });
            } else {
                alertContainer.setVisibility(View.GONE);
            }
            // The state is set before the listener is attached, so building the holder never calls
            // onFollowMeClick. Later setChecked calls in updateViewsVisibility do go through the
            // listener.
            followMeCheckbox.setChecked(isLocationPermissionGranted);
            followMeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    adapter().manageLocationController.onFollowMeClick();
                }
            });
        }

        @Override
        public void bindData(int position, WSILocation location) {
            // Re-read on each bind, so updateFollowMeItem after a permission change refreshes the
            // row.
            isLocationPermissionGranted =
                    PermissionUtils.isLocationPermissionsGranted(itemView.getContext());
            updateViewsVisibility();
            textAlias.setText(R.string.alert_current_location_item);
            textOrigin.setVisibility(isLocationPermissionGranted ? View.VISIBLE : View.GONE);
            updateCurrentLocationCheckbox(position);
            // The short description is written only with permission and a location. Otherwise the
            // old text stays, and without permission the view is hidden anyway.
            if (isLocationPermissionGranted && location != null) {
                String shortDescription = location.getShortDescription();
                textOrigin.setText(shortDescription);
            }

            alertCheckbox.setChecked(isAlertLocation(location));
        }

        /**
         * Compares by location ID, so a null current location or slot leaves the box unchecked.
         * The previously current row is unchecked only after setFollowMeAsCurrent, and clearing
         * the flag limits that to one bind.
         */
        private void updateCurrentLocationCheckbox(int pos) {
            WSILocation curLocation = locationsSettings.getCurrentLocation();
            WSILocation recyclerLocation = mLocations.get(pos);

            boolean isLocationCurrent = curLocation != null && recyclerLocation != null
                    && curLocation.getLocationId().equals(recyclerLocation.getLocationId());

            currentLocationCheckbox.setChecked(isLocationCurrent);
            if (isLocationCurrent) {
                if (adapter().oldCurrentLocationCheckbox != null && followMeJustSet) {
                    adapter().oldCurrentLocationCheckbox.setChecked(false);
                    followMeJustSet = false;
                }
                adapter().oldCurrentLocationCheckbox = currentLocationCheckbox;
            }
        }

        /**
         * Without permission the current and alert areas stay in place but are invisible and not
         * clickable. The switch appears only then, prompting the user to enable follow-me.
         */
        private void updateViewsVisibility() {
            boolean access =
                    PermissionUtils.isLocationPermissionsGranted(itemView.getContext());
            currentLocationContainer.setVisibility(access ? View.VISIBLE : View.INVISIBLE);
            currentLocationContainer.setClickable(access);
            currentLocationContainer.setFocusable(access);
            // Unsupported alerts give GONE; supported alerts give VISIBLE with permission and
            // INVISIBLE without.
            alertContainer.setVisibility(canAlert ? access ? View.VISIBLE : View.INVISIBLE :
                    View.GONE);
            alertContainer.setClickable(access);
            alertContainer.setFocusable(access);
            followMeCheckbox.setChecked(access);
            followMeCheckbox.setVisibility(access ? View.GONE : View.VISIBLE);
        }

        private ManageLocationsAdapter adapter() {
            return ManageLocationsAdapter.this;
        }
    }

    private boolean isAlertLocation(final WSILocation location) {
        // A row counts as alerting only if alerts are on in the controller and settings list the
        // location among alert locations.
        return manageLocationController.isAlertsOn() && locationsSettings.isInAlertLocations(location);
    }

    /**
     * True only for recent locations whose state differs from 102; stationary locations never
     * count as not saved.
     */
    private boolean isNotSavedLocation(final WSILocation location) {
        return (location.isRecentLocation()
                && location.getRecentLocationState() != 102);

    }

    /**
     * Removal happens only if the controller accepts it. An alerting location has its alert turned
     * off first, while it still has its position.
     */
    private void deleteLocationItem(int pos) {
        if (manageLocationController != null) {
            WSILocation location = getItem(pos);
            if (manageLocationController.onDeleteLocation(location)) {
                if (isAlertLocation(location)) {
                    manageLocationController.onAlertLocationToggle(pos, location, false);
                }

                // Saved flags are keyed by position and removal shifts the rows after it, so all
                // flags are dropped rather than left on the wrong rows. The whole list is then
                // refreshed.
                mCheckedItems.clear();
                mLocations.remove(pos);
                notifyDataSetChanged();
            }
        }
    }

    private void putSavedPosition(int pos) {
        mCheckedItems.put(pos, true);
    }

    private boolean isSavedPosition(int pos) {
        // Positions never marked read as false.
        return mCheckedItems.get(pos, false);
    }

    /**
     * Marks the location saved, removes it from the settings' recent list, and rebinds its row so
     * the button shows the saved state.
     */
    private void onSaveClick(int pos) {
        WSILocation location = getItem(pos);
        if (location == null) {
            return;
        }
        location.setRecentLocationState(WSILocation.RECENT_STATE_SAVED);
        locationsSettings.deleteRecentLocation(location);
        notifyItemChanged(pos);
    }

    /**
     * Matches by location ID, not reference; null on either side means not current.
     */
    private boolean isLocationCurrent(final WSILocation location) {
        final WSILocation cur = locationsSettings.getCurrentLocation();
        return cur != null && location != null
                && cur.getLocationId().equals(location.getLocationId());
    }

    private void setLocationAsCurrent(WSILocation location) {
        // Already-current locations are skipped, so repeated taps do not write settings again.
        if (location == null || isLocationCurrent(location)) {
            return;
        }
        // GPS locations go through the settings' GPS path; the rest are set as a stationary
        // current location.
        if (location.isGPSLocation()) {
            locationsSettings.setGPSLocationAsCurrent();
        } else {
            locationsSettings.setStationaryLocationAsCurrent(location);
        }
    }

    private void showSelectLocationScreen(int position, boolean isDefaultPinPoint) {
        // Without a registered listener, edit taps and pin-point requests do nothing.
        if (locationClickListener != null) {
            locationClickListener.onLocationClick(position, getItem(position), isDefaultPinPoint);
        }
    }

    /**
     * Shows the dialog as a side effect and returns whether the limit is reached; callers stop
     * enabling alerts on true.
     */
    private boolean showLocationLimitDialog() {
        boolean limitReached = locationsSettings.isAlertLocationsLimitReached();
        if (limitReached) {
            locationLimitDialog.show();
        }
        return limitReached;
    }

    public void setLocationClickListener(ILocationClickListener locationClickListener) {
        this.locationClickListener = locationClickListener;
    }

    /**
     * Turns alerts on through the controller directly, without the limit and pin-point checks the
     * row listeners apply.
     */
    public void enableAlertsForLocation(int position, WSILocation location) {
        manageLocationController.onAlertLocationToggle(position, location, true);
    }

    public void updateFollowMeItem() {
        notifyItemChanged(FOLLOW_ME_POSITION);
    }

    /**
     * Replaces the follow-me slot and rebinds it. The flag lets that bind uncheck the previously
     * current row's box.
     */
    public void setFollowMeAsCurrent(WSILocation location) {
        mLocations.set(FOLLOW_ME_POSITION, location);
        followMeJustSet = true;
        notifyItemChanged(FOLLOW_ME_POSITION);
    }

    /**
     * Callbacks from the rows: toggles report the position and location, onDeleteLocation's result
     * decides whether the row is removed, and isAlertsOn gates every alert checkbox's checked
     * state.
     */
    public interface ManageLocationController {

        boolean onAlertLocationToggle(int position, final WSILocation location, boolean selected);

        boolean onCurrentLocationToggle(int position, final WSILocation location);

        @SuppressWarnings("SameReturnValue") boolean onDeleteLocation(@NonNull final WSILocation location);

        void onFollowMeClick();

        void onOpenLocationMap(@NonNull final WSILocation location);

        boolean isAlertsOn();

    }
}
