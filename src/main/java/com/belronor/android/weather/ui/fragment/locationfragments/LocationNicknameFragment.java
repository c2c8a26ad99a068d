package com.belronor.android.weather.ui.fragment.locationfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

/**
 * The pinpoint screen of a location: its map, which the user drags to the exact place, and its nickname. Done keeps
 * the location as pinpointed and named and goes back with it as the result; close goes back without it.
 */
public class LocationNicknameFragment extends AbstractLocationPinpointFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_NICKNAME;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View rootView) {
        super.initializeContent(inflater, rootView);

        View doneButton = Ui.viewById(rootView, R.id.configuration_screen_header_done_btn);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(v -> onDone());
        Ui.viewById(rootView, R.id.configuration_screen_header_close_button)
                .setOnClickListener(v -> mComponentsProvider.getNavigator().popBackStack());
    }

    private void onDone() {
        mFragmentStatePreservingNeeded = true;
        if (handleFragmentStateIfNeeded()) {
            Bundle result = new Bundle();
            result.putBoolean(ACTION_DONE, true);
            mComponentsProvider.getNavigator().popBackStack(result);
        }
    }
}
