package com.belronor.android.weather.ui.adapter.locationsettings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.belronor.android.weather.ui.fragment.locationfragments.IReorderLocationController;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsAdapter;

/**
 * Lets the user reorder the kept locations of the manage locations list: a long press on a location's row picks
 * it up, dragging it up or down moves it over the other locations (not over the device's location row or the
 * label that ends the list), and the controller moves it.
 */
public class ItemDragHelper extends ItemTouchHelper.Callback {

    private final IReorderLocationController mController;

    public ItemDragHelper(IReorderLocationController controller) {
        mController = controller;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return isLocationRow(viewHolder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                               RecyclerView.ViewHolder target) {
        return isLocationRow(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        mController.onLocationMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    private static boolean isLocationRow(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof ManageLocationsAdapter.ManageLocationHolder;
    }
}
