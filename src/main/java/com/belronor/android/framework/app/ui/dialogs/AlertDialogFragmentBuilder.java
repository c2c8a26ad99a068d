package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Makes an alert: a title, a message and an OK button.
 */
public class AlertDialogFragmentBuilder extends DialogFragmentBuilder {

    /**
     * Hears the back button while the alert is shown.
     */
    public interface BackButtonListener {
        /**
         * @return true if the back button is handled, false to let the alert take it (it closes if cancelable)
         */
        boolean onBackButtonPressed();
    }

    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mPositiveTextId;
    private View.OnClickListener mPositiveListener;
    private int mMinWidth;
    private int mMinHeight;
    private BackButtonListener mBackButtonListener;

    AlertDialogFragmentBuilder(Activity activity, Navigator navigator, int dialogId) {
        super(activity, navigator, dialogId);
    }

    public void setTitle(int titleId) {
        mTitle = mActivity.getText(titleId);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(int messageId) {
        mMessage = mActivity.getText(messageId);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    /**
     * @param listener what the button does before the alert closes, null for nothing
     */
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        mPositiveTextId = textId;
        mPositiveListener = listener;
    }

    public void setMinSize(int width, int height) {
        mMinWidth = width;
        mMinHeight = height;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        mBackButtonListener = listener;
    }

    @Override
    public DialogFragment createDialogFragment() {
        return fill(new AlertDialogFragment(mNavigator, mDialogId));
    }

    AlertDialogFragment fill(AlertDialogFragment dialog) {
        dialog.mTitle = mTitle;
        dialog.mMessage = mMessage;
        dialog.mPositiveTextId = mPositiveTextId;
        dialog.mPositiveListener = mPositiveListener;
        dialog.mMinWidth = mMinWidth;
        dialog.mMinHeight = mMinHeight;
        dialog.mBackButtonListener = mBackButtonListener;
        dialog.setCancelable(mCancelable);
        return dialog;
    }
}
