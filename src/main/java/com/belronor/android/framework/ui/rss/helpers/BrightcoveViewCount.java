package com.belronor.android.framework.ui.rss.helpers;

/**
 * The view count of a brightcove video over a period.
 */
public class BrightcoveViewCount {

    private BrightcoveViewCountPeriod period;
    private int count;

    public BrightcoveViewCount(BrightcoveViewCountPeriod period) {
        this.period = period;
    }

    public BrightcoveViewCountPeriod getPeriod() {
        return period;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
