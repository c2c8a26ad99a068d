package com.garrotor.advert.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.LocationUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 *
 * Passes some extra parameters your custom event may specify to the ad request.
 * Use {@link #setParamsToAdView(AdView)} to apply the
 * extras so they will be sent to ad server on a request.
 *
 */
public class AppNexusExtras implements Parcelable {
    
    /**
     * customParameters is created by its field initializer; location starts as null.
     */
    public AppNexusExtras() {
        standardKeywords = new Hashtable<String, String>();
    }

    private AppNexusExtras(Parcel in) {
        // Read order must match writeToParcel: standard keywords, then custom parameters, then
        // location.
        standardKeywords = (Hashtable<String, String>) in.readSerializable();
        customParameters = (Hashtable<String, String>) in.readSerializable();
        location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Gets the Partner Keyword assigned to this ad unit.
     */
    public String getPartnerKeyword() {
        return standardKeywords.get("key_partner_keyword");
    }

    /**
     * Sets the Partner Keyword so that it can be retrieved at the event of a
     * getPartnerKeyword() request
     *
     * @param partnerKeyword
     */
    public void setPartnerKeyword(String partnerKeyword) {
        // Hashtable rejects null values, so this and the other string setters throw on null.
        standardKeywords.put("key_partner_keyword", partnerKeyword);
    }

    /**
     * A missing, empty or non-numeric id falls back to NEWS_AND_INFORMATION. For example, "12"
     * resolves through Category.valueOf(12).
     */
    public Category getCategory() {
        Category category;
        String categoryId =
                standardKeywords.get("key_content_category_id");
        if (TextUtils.isEmpty(categoryId)) {
            category = Category.NEWS_AND_INFORMATION;
        } else {
            try {
                category = Category.valueOf(Integer.parseInt(categoryId));
            } catch (NumberFormatException e) {
                category = Category.NEWS_AND_INFORMATION;
            }
        }
        return category;
    }

    /**
     * Set the initial category for the ad request
     */
    public void setCategory(Category category) {
        // null is ignored and keeps the previous category. The id is stored as decimal text, e.g.
        // 7 becomes "7".
        if (category != null) {
            int id = category.getId();
            standardKeywords.put("key_content_category_id", String.valueOf(id));
        }
    }

    /**
     * A missing or non-numeric value yields 0, which buildAdRequest treats as unset.
     */
    private int getDisplayBlockId() {
        int displayBlockId = 0;
        String value =
                standardKeywords.get("key_display_block_id");
        if (!TextUtils.isEmpty(value)) {
            try {
                displayBlockId = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                displayBlockId = 0;
            }
        }
        return displayBlockId;
    }

    /**
     * Sets the display block ID
     *
     * @param displayBlockId int value
     */
    public void setDisplayBlockId(int displayBlockId) {
        standardKeywords.put("key_display_block_id", String.valueOf(displayBlockId));
    }

    private String getPartnerModuleId() {
        return standardKeywords.get("key_partner_module_id");
    }

    /**
     * Sets the partner module ID for the ad request.
     *
     * @param partnerModuleId String value
     */
    public void setPartnerModuleId(String partnerModuleId) {
        standardKeywords.put("key_partner_module_id", partnerModuleId);
    }

    private String getDguid() {
        return standardKeywords.get("key_device_guid");
    }

    /**
     * Sets the device GUID for the ad request
     *
     * @param value dguid value as a string
     */
    public void setDguid(String value) {
        standardKeywords.put("key_device_guid", value);
    }

    private String getDeviceIp() {
        return standardKeywords.get("key_device_ip");
    }

    /**
     * Sets the IP address of the device for the ad request.
     *
     * @param ip IP address string
     */
    public void setDeviceIp(String ip) {
        standardKeywords.put("key_device_ip", ip);
    }

    /**
     * Any parse or conversion failure leaves UNKNOWN, and buildAdRequest then skips the position.
     */
    private AdPosition getPosition() {
        AdPosition position = AdPosition.UNKNOWN;
        String positionString =
                standardKeywords.get("key_position");
        if (TextUtils.isEmpty(positionString)) {
            position = AdPosition.UNKNOWN;
        } else {
            try {
                position = AdRequest.adPositionFromInt(Integer.parseInt(positionString));
            } catch (Exception e) {
            }
        }
        return position;
    }

    /**
     * Sets the position for the request. Needs to match the AdPosition int
     * from the AdRequest object.
     *
     * @param position value string
     */
    public void setPosition(String position) {
        standardKeywords.put("key_position", position);
    }

    private String getPostal() {
        return standardKeywords.get("key_postal");
    }

    /**
     * Sets the postal zip code of the device
     *
     * @param postal String value
     */
    public void setPostal(String postal) {
        standardKeywords.put("key_postal", postal);
    }

    /**
     * Sets the location of the request
     *
     * @param location android Location object
     */
    public void setLocation(Location location) {
        // Stores the result of LocationUtil.sanitizeLocation, not the Location passed in.
        this.location = LocationUtil.sanitizeLocation(location);
    }

    private Location getLocation() {
        return location;
    }

    /**
     * Adds a custom parameter to the ad request.
     *
     * @param key   Key for the custom parameter
     * @param value Value associated with the key
     * @return True if valid, false if invalid
     */
    public boolean addCustomParameter(String key, String value) {
        // Invalid keys are not stored. The warning is logged only when an app context is
        // available.
        boolean isValid = false;
        if (AdRequest.isValidCustomKey(key)) {
            customParameters.put(key, value);
            isValid = true;
        } else {
            Context context = LocationUtil.getAppContext();
            if (context != null) {
                Logger.warning(context.getString(R.string.warning_addCustomParameter, key));
            }
        }
        return isValid;
    }

    void addTargetingKeywords(TargetingParameters params) {
        
        // A null params logs a warning and leaves the extras unchanged.
        if (params == null) {
            Context context = LocationUtil.getAppContext();
            if (context != null) {
                Logger.warning(context.getString(R.string.warning_appNexus_targeting_parameter));
            }
            Logger.warning("AppNexus targeting parameters null!");
            return;
        }

        ArrayList<Pair<String,String>> keywords = params.getCustomKeywords();

        // Only the eight standard keys are copied; any other keyword is ignored. A later pair with
        // the same key overwrites an earlier one.
        for (Pair<String, String> pair : keywords) {
            if (pair.first.equals("key_content_category_id") ||
                    pair.first.equals("key_device_ip") ||
                    pair.first.equals("key_display_block_id") ||
                    pair.first.equals("key_device_guid") ||
                    pair.first.equals("key_partner_keyword") ||
                    pair.first.equals("key_partner_module_id") ||
                    pair.first.equals("key_position") ||
                    pair.first.equals("key_postal")) {
                standardKeywords.put((String)pair.first, (String)pair.second);
            }
        }
    }

    /**
     * Copies only values that are set. A display block id must be above 0, and position must not
     * be UNKNOWN. The request is always marked as mediated.
     */
    AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();

        if (getCategory() != null) {
            adRequest.setCategory(getCategory());
        }
        if (getDisplayBlockId() > 0) {
            adRequest.setDisplayBlockId(getDisplayBlockId());
        }
        if (getPartnerModuleId() != null) {
            adRequest.setPartnerModuleId(getPartnerModuleId());
        }
        if (getCategory() != null) {
            adRequest.setCategory(getCategory());
        }
        if (getDguid() != null) {
            adRequest.setDguid(getDguid());
        }

        if (getDeviceIp() != null) {
            adRequest.setDeviceIp(getDeviceIp());
        }
        if (getPosition() != AdPosition.UNKNOWN) {
            adRequest.setPosition(getPosition());
        }
        if (getPostal() != null) {
            adRequest.setPostal(getPostal());
        }
        if (getLocation() != null) {
            adRequest.setLocation(getLocation());
        }

        if (customParameters.size() > 0) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                adRequest.addCustomParameter(entry.getKey(), entry.getValue());
            }
        }

        adRequest.setMediated(true);

        return adRequest;
    }

    /**
     * Sets all of the parameters on the AppNexus AdView Controller
     * and returns a reference to it
     *
     * @param adView AppNexus AdView Controller object
     */
    public AdView setParamsToAdView(AdView adView) {

        // Clears any keywords already on the view, so this replaces them rather than adding to
        // them. Standard keywords are added first, then custom ones.
        adView.clearCustomKeywords();

        for (Map.Entry<String, String> entry : standardKeywords.entrySet()) {
            String k = entry.getKey();
            adView.addCustomKeywords(k, standardKeywords.get(k));
        }

        for (Map.Entry<String, String> entry : customParameters.entrySet()) {
            String k = entry.getKey();
            adView.addCustomKeywords(k, customParameters.get(k));
        }

        return adView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeSerializable(standardKeywords);
        dest.writeSerializable(customParameters);
        dest.writeParcelable(location, 0);
    }

    private Hashtable<String, String> standardKeywords;
    private Hashtable<String, String> customParameters = new Hashtable<String, String>();
    private Location location;

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AppNexusExtras> CREATOR
            = new Parcelable.Creator<AppNexusExtras>() {
        @Override
        public AppNexusExtras createFromParcel(Parcel in) {
            return new AppNexusExtras(in);
        }

        @Override
        public AppNexusExtras[] newArray(int size) {
            return new AppNexusExtras[size];
        }
    };
}
