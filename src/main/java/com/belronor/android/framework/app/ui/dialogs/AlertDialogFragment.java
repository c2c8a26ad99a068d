package com.belronor.android.framework.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * An alert a screen shows through the navigator: made by an {@link AlertDialogFragmentBuilder}.
 */
public class AlertDialogFragment extends DialogFragment {

    private final Navigator mNavigator;
    private final int mDialogId;
    CharSequence mTitle;
    CharSequence mMessage;
    int mPositiveTextId;
    View.OnClickListener mPositiveListener;
    int mMinWidth;
    int mMinHeight;
    AlertDialogFragmentBuilder.BackButtonListener mBackButtonListener;
    private View mCustomView;
    private AlertDialog.Builder mBuilder;

    AlertDialogFragment(Navigator navigator, int dialogId) {
        mNavigator = navigator;
        mDialogId = dialogId;
    }

    public WarningDialogFragment asWarningDialogFragment() {
        return null;
    }

    public boolean isWarningDialogFragment() {
        return false;
    }

    /**
     * @param view a view shown below the message
     */
    protected void setCustomView(View view) {
        mCustomView = view;
    }

    /**
     * Puts the title, the message, the custom view and the button in the alert.
     */
    protected void initComponents() {
        mBuilder.setTitle(mTitle).setMessage(mMessage).setView(mCustomView);
        if (mPositiveTextId != 0) {
            mBuilder.setPositiveButton(mPositiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBuilder = new AlertDialog.Builder(getActivity());
        initComponents();
        AlertDialog dialog = mBuilder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && mBackButtonListener != null && mBackButtonListener.onBackButtonPressed();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        View content = getDialog().getWindow().getDecorView();
        content.setMinimumWidth(mMinWidth);
        content.setMinimumHeight(mMinHeight);
    }
}
