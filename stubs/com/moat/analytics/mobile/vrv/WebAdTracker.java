// Stand-in for Moat (com.moat.analytics.mobile.vrv.WebAdTracker): a tracker that measures nothing.
package com.moat.analytics.mobile.vrv;

public class WebAdTracker {
    public void track() {
    }
}
