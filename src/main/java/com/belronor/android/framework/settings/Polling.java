package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.PollingUnit;

/**
 * Polling interval of a data source.
 */
public class Polling {

    private int pollingInterval = -1;
    private PollingUnit pollingUnit = PollingUnit.MIN;

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public PollingUnit getPollingUnit() {
        return pollingUnit;
    }

    public void setPollingUnit(PollingUnit pollingUnit) {
        this.pollingUnit = pollingUnit;
    }

    /**
     * @return the interval in milliseconds or -1 if no interval is configured
     */
    public long getPollingIntervalInMilliseconds() {
        if (pollingInterval < 0) {
            return -1;
        }
        return pollingInterval * pollingUnit.getMilliseconds();
    }
}
