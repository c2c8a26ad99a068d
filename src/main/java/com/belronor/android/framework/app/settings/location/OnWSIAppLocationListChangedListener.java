package com.belronor.android.framework.app.settings.location;

public interface OnWSIAppLocationListChangedListener {

    void onWSIAppLocationListChanged(int oldSize, int newSize);
}
