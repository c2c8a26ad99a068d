package com.belronor.android.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Opens the e-mail app with a message to the address.
     */
    public static void share(Activity activity, String emailAddress, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
