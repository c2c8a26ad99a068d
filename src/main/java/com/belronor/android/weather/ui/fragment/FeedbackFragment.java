/*
 * Feedback screen that routes clicks on a close button, a report-a-problem entry and an email
 * entry through one onClick switch. initializeContent builds the view through initView, which also
 * shows the email name and description only when the feedback settings supply non-empty text. A
 * click then pops the back stack, opens the UserVoice contact screen, or hands the configured
 * email address and the app name to ShareUtils.
 */
package com.belronor.android.weather.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.UserVoice;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class FeedbackFragment extends WSIAppFragment  implements View.OnClickListener {
    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.FEEDBACK;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        super.initializeContent(inflater, content);

        initView(content);
    }

    @Override
    public void onClick(final View viewClicked) {
        // Dispatches by view id. The three ids match the views that initView gives this listener,
        // and any other id is ignored.
        switch (viewClicked.getId()) {
            case R.id.configuration_screen_header_close_button:
                mComponentsProvider.getNavigator().popBackStack();
                break;
            case R.id.feedback_report_app_problem:
                UserVoice.launchContactUs(getActivity());
                break;
            case R.id.feedback_email_name:
                // Settings are fetched at click time, so the address sent is whatever the settings
                // hold at that moment.
                final WSIAppFeedbackSettings feedbackSettings = mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class);
                ShareUtils.share(getActivity(), feedbackSettings.getEmailAddress(), mWsiApp.getAppName(), "");
                break;
        }
    }

    private void initView(final View content) {
        final View closeView = Ui.viewById(
                content, R.id.configuration_screen_header_close_button);
        closeView.setOnClickListener(this);

        final TextView titleView = Ui.viewById(
                content, R.id.configuration_screen_header_title);
        titleView.setText(R.string.feedback_title);

        final TextView feedbackEmailName = Ui.viewById(content, R.id.feedback_email_name);
        feedbackEmailName.setOnClickListener(this);

        final View reportAppProblem = Ui.viewById(content, R.id.feedback_report_app_problem);
        reportAppProblem.setOnClickListener(this);

        final WSIAppFeedbackSettings feedbackSettings = mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class);
        // Both email views keep their layout-defined visibility unless the settings text is
        // non-empty; TextUtils.isEmpty treats null and an empty string alike.
        if(!TextUtils.isEmpty(feedbackSettings.getEmailName())){
            feedbackEmailName.setVisibility(View.VISIBLE);
            feedbackEmailName.setText(feedbackSettings.getEmailName());
        }
        if(!TextUtils.isEmpty(feedbackSettings.getEmailDescription())){
            // The description view is looked up only when there is text to show.
            final TextView feedbackEmailDescription = Ui.viewById(content, R.id.feedback_email_description);
            feedbackEmailDescription.setVisibility(View.VISIBLE);
            feedbackEmailDescription.setText(feedbackSettings.getEmailDescription());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.feedback_fragment;
    }
}
