package com.belronor.android.framework.app.ui.widget.drawer;

/**
 * What an item of the navigation drawer does when the user chooses it.
 */
public interface NavigationItemCallback {
    void performAction();
}
