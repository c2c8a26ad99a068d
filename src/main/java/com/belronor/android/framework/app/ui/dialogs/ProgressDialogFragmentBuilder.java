package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Makes a dialog that shows a message with a spinning progress indicator.
 */
public class ProgressDialogFragmentBuilder extends DialogFragmentBuilder {

    private int mMessageId;

    ProgressDialogFragmentBuilder(Activity activity, Navigator navigator, int dialogId) {
        super(activity, navigator, dialogId);
    }

    public void setMessage(int messageId) {
        mMessageId = messageId;
    }

    @Override
    public DialogFragment createDialogFragment() {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", mMessageId);
        dialog.setArguments(args);
        dialog.setCancelable(mCancelable);
        return dialog;
    }

    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getText(getArguments().getInt("message")));
            return dialog;
        }
    }
}
