// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid): the token of this app instance,
// made here and kept in the app's preferences until the instance id is deleted. No Google server is asked.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, token).commit();
        }
        return token;
    }

    /**
     * Drops the instance's tokens: the next ones asked for are new.
     */
    public void deleteInstanceID() {
        mPrefs.edit().clear().commit();
    }
}
