/*
 * A base row holder that gives subclasses the item view's resources and context and requires them
 * to fill the row in bindData.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;

public abstract class BaseLocationVH extends RecyclerView.ViewHolder {

    BaseLocationVH(final View itemView) {
        super(itemView);
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    Context getContext() {
        return itemView.getContext();
    }

    /**
     * Called from BaseLocationAdapter.onBindViewHolder with the row's adapter position.
     */
    public abstract void bindData(int position, final WSILocation location);
}
