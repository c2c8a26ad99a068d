package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Goes from screen to screen in the host activity's content view and back, and shows the screens' dialogs.
 * A screen is a {@link WSIAppFragment} of the class the host gives for its destination; it is opened with
 * arguments, and when the screen above it closes with a result, the result is added to its arguments and the
 * navigation listeners hear that it is shown again.
 */
public class Navigator {

    /**
     * How the user got to a screen.
     */
    public enum NavigationAction {
        NONE, OPEN_VIA_PAGE, CLICK_VIA_MENU, CLICK_VIA_TAB, CLICK_VIA_CARD, PANEL_VIEW
    }

    public interface OnNavigationListener {
        void onNavigation(DestinationEndPoint endPoint);
    }

    private final FragmentActivity mActivity;
    private final int mContainerId;
    private final Map<DestinationEndPoint, Class<? extends WSIAppFragment>> mScreens;
    private final List<DestinationEndPoint> mBackStack = new ArrayList<DestinationEndPoint>();
    private final Map<Integer, DialogFragmentBuilder> mDialogBuilders = new HashMap<Integer, DialogFragmentBuilder>();
    private final List<OnNavigationListener> mListeners = new CopyOnWriteArrayList<OnNavigationListener>();
    private NavigationAction mAction = NavigationAction.NONE;

    /**
     * @param containerId the view the screens are shown in
     * @param screens the screen of each destination
     */
    public Navigator(FragmentActivity activity, int containerId,
                     Map<DestinationEndPoint, Class<? extends WSIAppFragment>> screens) {
        mActivity = activity;
        mContainerId = containerId;
        mScreens = screens;
    }

    /**
     * Opens the destination's screen above the current one.
     *
     * @param args the screen's arguments, null for none
     */
    public void navigateTo(DestinationEndPoint destination, Bundle args, NavigationAction action) {
        WSIAppFragment screen = (WSIAppFragment) Fragment.instantiate(mActivity, mScreens.get(destination).getName(),
                args != null ? args : new Bundle());
        mAction = action;
        FragmentManager fm = mActivity.getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(screen.getEnterAnimation(), 0, 0, screen.getExitAnimation())
                .replace(getContainerId(destination), screen, destination.name())
                .addToBackStack(destination.name())
                .commit();
        fm.executePendingTransactions();
        mBackStack.add(destination);
        WSIApp.from(mActivity).getAnalyticsProvider().onPageOpen(destination, action);
        notifyNavigation(destination);
    }

    /**
     * @return the view the destination's screen is shown in: the host's content view, unless the host lays out
     *         the screens in views of their own
     */
    protected int getContainerId(DestinationEndPoint destination) {
        return mContainerId;
    }

    public void popBackStack() {
        popBackStack(null);
    }

    /**
     * Closes the current screen, unless it keeps a back stack of its own and goes back in it; the last screen
     * closes the activity.
     *
     * @param result what the screen below is told, added to its arguments; null for nothing
     */
    public void popBackStack(Bundle result) {
        Fragment current = getCurrentScreen();
        if (current instanceof WSIAppFragment && ((WSIAppFragment) current).hasInternalBackStack()
                && ((WSIAppFragment) current).popInternalBackStack(result)) {
            return;
        }
        if (mBackStack.size() <= 1) {
            mActivity.finish();
            return;
        }
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        mBackStack.remove(mBackStack.size() - 1);
        mAction = NavigationAction.NONE;
        Fragment shown = getCurrentScreen();
        if (result != null && shown != null && shown.getArguments() != null) {
            shown.getArguments().putAll(result);
        }
        notifyNavigation(getCurrentDestination());
    }

    public DestinationEndPoint getCurrentDestination() {
        return mBackStack.isEmpty() ? DestinationEndPoint.INVALID : mBackStack.get(mBackStack.size() - 1);
    }

    /**
     * @return how the user got to the current screen
     */
    public NavigationAction getAction() {
        return mAction;
    }

    private Fragment getCurrentScreen() {
        return mBackStack.isEmpty() ? null
                : mActivity.getSupportFragmentManager().findFragmentByTag(getCurrentDestination().name());
    }

    /**
     * Keeps the builder of a dialog that a screen shows by its id.
     */
    public void addDialogBuilder(DialogFragmentBuilder builder, int dialogId, DestinationEndPoint destination) {
        mDialogBuilders.put(dialogId, builder);
    }

    public void showDialog(int dialogId) {
        DialogFragmentBuilder builder = mDialogBuilders.get(dialogId);
        if (builder != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            builder.createDialogFragment().show(fm, dialogTag(dialogId));
            fm.executePendingTransactions();
        }
    }

    public void dismissDialog(int dialogId) {
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(dialogTag(dialogId));
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    private static String dialogTag(int dialogId) {
        return "dialog" + dialogId;
    }

    public void registerNavigationListener(OnNavigationListener listener) {
        mListeners.add(listener);
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mListeners.remove(listener);
    }

    private void notifyNavigation(DestinationEndPoint destination) {
        for (OnNavigationListener listener : mListeners) {
            listener.onNavigation(destination);
        }
    }
}
