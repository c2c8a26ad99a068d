package com.belronor.android.weather.ui.adapter.locationsearch;

/**
 * Hears that the user chose an item of a list.
 */
public interface OnItemClickListener<T> {
    void onClick(T item);
}
