package com.belronor.android.framework.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * A screen of the application, shown by the {@link com.belronor.android.framework.app.ui.navigation.Navigator}
 * in a host activity that provides the application's components. It inflates its layout, has its dialogs
 * registered and fills its content; messages to {@link #mUiThreadHandler} come to {@link #handleMessage}.
 */
public abstract class WSIAppFragment extends Fragment implements Handler.Callback {

    protected WSIApp mWsiApp;
    protected WSIAppComponentsProvider mComponentsProvider;
    protected View mFragmentView;
    protected final Handler mUiThreadHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mWsiApp = WSIApp.from(context);
        mComponentsProvider = (WSIAppComponentsProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayout(), container, false);
        initDialogBuilders();
        initializeContent(inflater, mFragmentView);
        return mFragmentView;
    }

    /**
     * @return the destination the screen is
     */
    protected abstract DestinationEndPoint getScreenId();

    protected abstract int getLayout();

    /**
     * Fills the screen's views.
     */
    protected void initializeContent(LayoutInflater inflater, View content) {
    }

    /**
     * Registers the dialogs the screen shows with the navigator.
     */
    protected void initDialogBuilders() {
    }

    /**
     * @return the animation the screen comes in with, 0 for none
     */
    public int getEnterAnimation() {
        return 0;
    }

    /**
     * @return the animation the screen goes out with, 0 for none
     */
    public int getExitAnimation() {
        return 0;
    }

    /**
     * @return whether the screen goes back in steps of its own before it closes
     */
    public boolean hasInternalBackStack() {
        return false;
    }

    /**
     * Goes one step back in the screen.
     *
     * @param result what the screen below is told, filled by the screen; may be null
     * @return true if the screen went back in itself and stays, false if it closes
     */
    public boolean popInternalBackStack(Bundle result) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected RxPermissions getRxPermission() {
        return ((IPermissionProvider) getActivity()).getRxPermission();
    }
}
