package com.belronor.android.framework.log;

import android.util.Log;

/**
 * A log of one priority: {@code ALog.d.tagMsg(this, "loaded ", count, " items")} logs the message parts under the
 * simple class name of the tag object.
 */
public final class ALog {

    public static final ALog d = new ALog(null, Log.DEBUG);
    public static final ALog e = new ALog(null, Log.ERROR);

    private final String mArea;
    private final int mPriority;

    ALog(String area, int priority) {
        mArea = area;
        mPriority = priority;
    }

    /**
     * Logs the parts of the message one after another; a Throwable part is logged with its stack trace.
     */
    public void tagMsg(Object tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        String name = (tag instanceof String) ? (String) tag
                : (tag == null) ? "" : tag.getClass().getSimpleName();
        Log.println(mPriority, (mArea == null) ? name : mArea + "/" + name, sb.toString());
    }
}
