package com.belronor.android.framework.settings.helpers;

/**
 * Advertising provider types
 */

public enum AdvertisingType {

    /**
     * Unknown type - for handling cases when Advertising is not set
     * or contains some WRONG values.
     */
    UNKNOWN,

    /**
     * Millennial Advertising.
     */
    MILLENNIAL,

    /**
     * Google AdSense Advertising.
     */
    AD_SENSE,

    /**
     * Google DoubleClick Advertising.
     */
    DOUBLE_CLICK,

    /**
     * AdMarvel Advertising.
     */
    ADMARVEL_AD,

    /**
     * Prisadex Advertising.
     */
    PRISADEX_AD,
 
    /**
     * Sponsor Advertising.
     */
    SPONSOR_AD;
	
    /**
     * Get type of the Ad from text label
     *
     * @param adTypeLabel
     * @return Advertising type
     */
    public static AdvertisingType getTypeFromString(String adTypeLabel) {
        // Matching ignores case, so "adsense" and "ADSENSE" both give AD_SENSE. A null label or
        // any label not listed here falls through to UNKNOWN, because equalsIgnoreCase on a
        // literal returns false for null.
        if ("Millennial".equalsIgnoreCase(adTypeLabel)) {
            return MILLENNIAL;
        } else if ("AdSense".equalsIgnoreCase(adTypeLabel)) {
            return AD_SENSE;
        } else if ("DoubleClick".equalsIgnoreCase(adTypeLabel)) {
            return DOUBLE_CLICK;
        } else if ("AdMarvel".equalsIgnoreCase(adTypeLabel)) {
            return ADMARVEL_AD;
        } else if ("Prisadex".equalsIgnoreCase(adTypeLabel)) {
            return PRISADEX_AD;
        } else if ("Sponsor".equalsIgnoreCase(adTypeLabel)) {
            return SPONSOR_AD;
        } else {
            return UNKNOWN;
        }
    }
    
    /**
     * get Labels Id
     * @return labels Id
     * 
     */
    public String getLabelId(){
    	// This is the lowercased constant name, e.g. AD_SENSE gives "ad_sense". That is not the
    	// label form getTypeFromString parses ("AdSense").
    	return this.name().toLowerCase();
    }
}
