package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Makes a warning: an alert with a check box below its message, such as "Don't show again".
 */
public class WarningDialogFragmentBuilder extends AlertDialogFragmentBuilder {

    private String mCheckBoxText;
    private int mCheckBoxTextId = -1;
    private View.OnClickListener mCheckBoxListener;

    WarningDialogFragmentBuilder(Activity activity, Navigator navigator, int dialogId) {
        super(activity, navigator, dialogId);
    }

    public void setCheckBoxText(int textId) {
        mCheckBoxTextId = textId;
    }

    public void setCheckBoxText(String text) {
        mCheckBoxText = text;
    }

    /**
     * @param listener hears the clicks on the check box, which shows it only when there is a listener
     */
    public void setCheckBoxListener(View.OnClickListener listener) {
        mCheckBoxListener = listener;
    }

    @Override
    public DialogFragment createDialogFragment() {
        WarningDialogFragment dialog = new WarningDialogFragment(mNavigator, mDialogId);
        fill(dialog);
        dialog.setCheckBoxListener(mCheckBoxListener);
        if (mCheckBoxTextId != -1) {
            dialog.setCheckBoxText(mCheckBoxTextId);
        } else {
            dialog.setCheckBoxText(mCheckBoxText);
        }
        return dialog;
    }
}
