// Stand-in for the Omniture (SiteCatalyst) Android AppMeasurement library's com.omniture.AppMeasurement.
// Nothing is sent: each track() records the page name and variables set locally in the log under tag "AppMeasurement".
package com.omniture;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {

    private static final String TAG = "AppMeasurement";

    public String account;
    public String trackingServer;
    public boolean debugTracking;
    public String pageName;
    public String prop1;
    public String prop2;
    public String prop7;
    public String prop10;
    public String prop16;
    public String prop25;

    final Application application;

    public AppMeasurement(Application application) {
        this.application = application;
    }

    public void track() {
        Log.i(TAG, "track " + account + "@" + trackingServer + ": pageName=" + pageName + ", prop1=" + prop1
                + ", prop2=" + prop2 + ", prop7=" + prop7 + ", prop10=" + prop10 + ", prop16=" + prop16
                + ", prop25=" + prop25);
    }
}
