package com.belronor.android.framework.app.ui.widget.drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

/**
 * The navigation drawer: a list of items under a header (the station's logo, or a label), which slides over the
 * screens. Positions are the items', the header left out.
 */
public class NavigationDrawerController {

    /**
     * Hears the drawer open and close.
     */
    public interface NavigationDrawerListener {
        void onBeforeNavigationDrawerOpened();

        void onNavigationDrawerClosed();
    }

    private final DrawerLayout mDrawerLayout;
    private final ListView mDrawerList;
    private final View mHeader;
    private NavigationDrawerListener mListener;

    /**
     * @param drawerContentId the list of the drawer, in the drawer layout
     * @param headerLayoutId the layout of the list's header
     */
    public NavigationDrawerController(DrawerLayout drawerLayout, int drawerContentId, int headerLayoutId) {
        mDrawerLayout = drawerLayout;
        mDrawerList = Ui.viewById(drawerLayout, drawerContentId);
        mHeader = LayoutInflater.from(drawerLayout.getContext()).inflate(headerLayoutId, mDrawerList, false);
        mDrawerList.addHeaderView(mHeader, null, false);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (mListener != null) {
                    mListener.onNavigationDrawerClosed();
                }
            }
        });
    }

    public void setNavigationDrawerListener(NavigationDrawerListener listener) {
        mListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mDrawerList.setAdapter(adapter);
    }

    /**
     * @param listener hears the item chosen, by its position
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - mDrawerList.getHeaderViewsCount(), id);
            }
        });
    }

    public void setHeaderIcon(int iconId) {
        Ui.<ImageView>viewById(mHeader, R.id.drawer_header_icon).setImageResource(iconId);
    }

    /**
     * Shows the station's logo at the top of the drawer, not its label.
     */
    public void setHeaderIconInsteadOfLabel() {
        Ui.viewById(mHeader, R.id.drawer_header_icon).setVisibility(View.VISIBLE);
        Ui.viewById(mHeader, R.id.drawer_header_label).setVisibility(View.GONE);
    }

    /**
     * @param color the colour that covers the screens while the drawer is open
     */
    public void setScrimColor(int color) {
        mDrawerLayout.setScrimColor(color);
    }

    /**
     * @param lockMode whether the user may swipe the drawer open or closed, a {@code DrawerLayout.LOCK_MODE_}
     */
    public void setDrawerLockMode(int lockMode) {
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * @param gravity the side the drawer slides in from
     */
    public void setGravity(int gravity) {
        ((DrawerLayout.LayoutParams) mDrawerList.getLayoutParams()).gravity = gravity;
        mDrawerList.requestLayout();
    }

    public void setItemChecked(int position, boolean checked) {
        mDrawerList.setItemChecked(position + mDrawerList.getHeaderViewsCount(), checked);
    }

    public boolean isOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    public void close() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens the drawer, or closes it if it is open. The keyboard of the activity goes before it opens.
     */
    public void toggle(Activity activity) {
        if (isOpen()) {
            close();
            return;
        }
        UIUtils.hideSoftKeyboard(activity.getCurrentFocus());
        if (mListener != null) {
            mListener.onBeforeNavigationDrawerOpened();
        }
        mDrawerLayout.openDrawer(mDrawerList);
    }
}
