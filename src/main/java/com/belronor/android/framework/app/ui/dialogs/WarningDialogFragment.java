/*
 * Alert dialog that can carry a check box row. Callers set a click listener and text before
 * initComponents runs. Only when a listener is present is the check box inflated, wired and given
 * its text. It is then handed to the base dialog as the custom view.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.weather.R;

public class WarningDialogFragment extends AlertDialogFragment {

    /**
     * -1 means no resource text was set. A resource ID wins over the string text when both are
     * set.
     */
    private int mCheckTextViewTextResId = -1;
    private String mCheckTextViewTextMsgText;
    private CheckedTextView mCheckBox;
    private View.OnClickListener mCheckTextViewClickListener;

    WarningDialogFragment(Navigator navigator, int dialogId) {
        super(navigator, dialogId);
    }

    @Override
    public WarningDialogFragment asWarningDialogFragment()
    {
        return this;
    }

    @Override
    public boolean isWarningDialogFragment()
    {
        return true;
    }

    public CheckedTextView getCheckedTextView()
    {
        return this.mCheckBox;
    }

    void setCheckBoxListener(View.OnClickListener listener)
    {
        this.mCheckTextViewClickListener = listener;
    }

    void setCheckBoxText(String text)
    {
        mCheckTextViewTextMsgText = text;
    }

    void setCheckBoxText(int resId)
    {
        mCheckTextViewTextResId = resId;
    }

    protected void initComponents()
    {
        if (mCheckTextViewClickListener != null) {

            initCheckedTextViewIfNeeded();

            mCheckBox.setOnClickListener(mCheckTextViewClickListener);

            if (-1 != mCheckTextViewTextResId) {
                mCheckBox.setText(mCheckTextViewTextResId);

            } else if (mCheckTextViewTextMsgText != null) {
                mCheckBox.setText(mCheckTextViewTextMsgText);
            }
        }
        // With no listener and no earlier inflation, the custom view passed here is null. The base
        // class is initialized only after the custom view is set.
        setCustomView(mCheckBox);

        super.initComponents();
    }

    private void initCheckedTextViewIfNeeded()
    {
        // Inflating only once keeps the same view, with its listener and text, across repeated
        // initComponents calls.
        if (mCheckBox == null) {

            final LayoutInflater adbInflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            mCheckBox = (CheckedTextView)adbInflater.inflate(R.layout.wsi_warning_dialog_fragment_checked_view, null);

        }
    }
}
