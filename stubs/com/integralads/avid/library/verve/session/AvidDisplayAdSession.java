// Stand-in for IAS Avid (com.integralads.avid.library.verve.session.AvidDisplayAdSession): a session that measures nothing.
package com.integralads.avid.library.verve.session;

import android.app.Activity;
import android.view.View;

public class AvidDisplayAdSession {
    public void registerAdView(View adView, Activity activity) {
    }

    public void registerFriendlyObstruction(View view) {
    }

    public void endSession() {
    }
}
