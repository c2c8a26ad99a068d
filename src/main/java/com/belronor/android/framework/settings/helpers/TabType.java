package com.belronor.android.framework.settings.helpers;

/** 
 * Types of tabs available in the app
 */
public class TabType {

    /**
     * These are plain int codes. 7 and 8 are not assigned here, so WEB_PAGE is 9.
     */
    public static final int UNKNOWN = 0;

    public static final int MAP = 1;

    public static final int TEN_DAYS = 2;
    
    public static final int HOURLY = 3;
 
    public static final int ALERT = 4;
    
    public static final int VIDEO = 5;
    
    public static final int HELP = 6;

    /**
     * Section for the display of any web page
     */
    public static final int WEB_PAGE = 9;

}
