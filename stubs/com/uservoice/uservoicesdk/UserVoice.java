// Stand-in for the UserVoice SDK: nothing is sent; each "contact us" request is recorded in the log under the tag
// "UserVoice".
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public final class UserVoice {

    private UserVoice() {
    }

    public static void launchContactUs(Context context) {
        Log.i("UserVoice", "contact us from " + context.getPackageName());
    }
}
