/*
 * A callback reporting that a location moved between two list positions.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

public interface IReorderLocationController {
    void onLocationMove(int from, int to);

}
