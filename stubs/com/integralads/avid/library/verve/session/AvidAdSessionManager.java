// Stand-in for IAS Avid (com.integralads.avid.library.verve.session.AvidAdSessionManager): opens a viewability
// session that measures nothing.
package com.integralads.avid.library.verve.session;

import android.content.Context;

public final class AvidAdSessionManager {
    public static AvidDisplayAdSession startAvidDisplayAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidDisplayAdSession();
    }
}
