/*
 * Starts the Reveal SDK singleton and adds its personas to ad request parameters as targeting. The
 * constructor sets the API key, turns off debug and background scanning, and starts the SDK
 * against the app. addTargeting writes the personas into the request bundle, and restart restarts
 * the same singleton.
 */
package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;
import android.text.TextUtils;

import com.stepleaderdigital.reveal.Reveal;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;
import com.belronor.android.framework.log.ALog;

public class RevealTargeting extends AdTargeting {

    public RevealTargeting(String key, WSIApp app) {
        super(key);
        final Reveal reveal = Reveal.getInstance();
        reveal.setAPIKey(mApiKey);
        reveal.setDebug(false);
        reveal.start(app);
        // Background scanning is switched off after start, on the same singleton instance.
        reveal.setIsBackgroundScanningEnabled(false);
    }

    public static String getVersion()
    {
        final Reveal reveal = Reveal.getInstance();
        return reveal.getVersion();
    }

    @Override
    public void addTargeting(final AdBaseProvider adProvider, final Bundle params) {
        // Skipped entirely when the key is null or empty. Otherwise personas are comma-joined
        // under "reveal", so personas a and b become "a,b", and an empty list gives "".
        if( !TextUtils.isEmpty(mApiKey)) {
            final Reveal reveal = Reveal.getInstance();
            final String personas = TextUtils.join(",", reveal.getPersonas());
            params.putString("reveal", personas);
            ALog.i.tagMsg("RevealTargeting", personas);
        }
    }

    @Override
    public void restart(WSIApp app) {
        final Reveal reveal = Reveal.getInstance();
        reveal.restart(app);
    }
}
