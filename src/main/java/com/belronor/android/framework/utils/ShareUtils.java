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

    /**
     * Offers the picture to the apps that share pictures, with the text under it. This build has no Facebook SDK
     * of its own: the picture goes to the Facebook app like to any other, whether or not the app is set up for it.
     *
     * @param subject the subject of the message, null for none
     */
    public static void share(Activity activity, String subject, String text, Uri pictureUri,
                             boolean facebookInitialized) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, pictureUri)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
