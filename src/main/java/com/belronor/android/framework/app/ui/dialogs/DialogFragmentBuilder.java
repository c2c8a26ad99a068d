package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Makes a dialog that a screen shows through the navigator by its id.
 */
public abstract class DialogFragmentBuilder {

    final Activity mActivity;
    final Navigator mNavigator;
    final int mDialogId;
    boolean mCancelable = true;

    DialogFragmentBuilder(Activity activity, Navigator navigator, int dialogId) {
        mActivity = activity;
        mNavigator = navigator;
        mDialogId = dialogId;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public abstract DialogFragment createDialogFragment();
}
