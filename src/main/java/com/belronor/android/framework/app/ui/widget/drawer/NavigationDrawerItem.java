package com.belronor.android.framework.app.ui.widget.drawer;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * An item of the navigation drawer: its title, the icon left of it, what it does and the screen it goes to. An
 * item with no action is a separator. A selectable item is checked while its screen is shown.
 */
public class NavigationDrawerItem {

    /** No icon, no margin. */
    public static final int NONE = -1;

    private final CharSequence mTitle;
    private final NavigationItemCallback mCallback;
    private final DestinationEndPoint mEndPoint;
    private int mDrawerLeftIconId = NONE;
    private int mType;
    private int mLeftMarginId = NONE;
    private int mBottomMarginId = NONE;
    private boolean mSelectable;

    public NavigationDrawerItem(CharSequence title, NavigationItemCallback callback, DestinationEndPoint endPoint) {
        mTitle = title;
        mCallback = callback;
        mEndPoint = endPoint;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public NavigationItemCallback getCallback() {
        return mCallback;
    }

    public DestinationEndPoint getEndPoint() {
        return mEndPoint;
    }

    /**
     * @return the location the item makes current, null if it is no location's
     */
    public WSILocation getLocation() {
        return null;
    }

    public int getDrawerLeftIconId() {
        return mDrawerLeftIconId;
    }

    /**
     * @param drawerLeftIconId the drawable, {@link #NONE} for none
     */
    public void setDrawerLeftIconId(int drawerLeftIconId) {
        mDrawerLeftIconId = drawerLeftIconId;
    }

    /**
     * @return the kind of the item's row: rows of one kind look alike
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * @param leftMarginId the dimension of the row's left margin, {@link #NONE} for none
     * @param bottomMarginId the dimension of the row's bottom margin, {@link #NONE} for none
     */
    public void setMarginsLeftBottom(int leftMarginId, int bottomMarginId) {
        mLeftMarginId = leftMarginId;
        mBottomMarginId = bottomMarginId;
    }

    public int getLeftMarginId() {
        return mLeftMarginId;
    }

    public int getBottomMarginId() {
        return mBottomMarginId;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }
}
