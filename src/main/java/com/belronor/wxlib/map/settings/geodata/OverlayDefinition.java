/*
 * Describes a geo overlay by an id plus a map of data-provider parameters. Both can be changed,
 * and both feed equals and hashCode.
 */
package com.belronor.wxlib.map.settings.geodata;

import com.belronor.mapsdk.utils.ObjUtils;

import java.util.Map;

public class OverlayDefinition {
    public static final String DATA_TYPE = "dataType";

    private String mId;
    /**
     * Stored as given rather than copied, so later edits through the caller's map show up here and
     * in equality.
     */
    private Map<String, String> mDataProviderParameters;

    public OverlayDefinition() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Map<String, String> getDataProviderParameters() {
        return mDataProviderParameters;
    }

    public void setDataProviderParameters(
            Map<String, String> dataProviderParameters) {
        mDataProviderParameters = dataProviderParameters;
    }

    public String getGeoFeatureId() {
        // The dataType parameter wins over the id. For example, id "Radar" with {dataType:
        // "Lightning"} yields "Lightning", while a null map or a map without the key yields
        // "Radar". If the key is present with a null value, the method returns null rather than
        // falling back to the id.
        if (mDataProviderParameters != null && mDataProviderParameters.containsKey(DATA_TYPE)) {
            return mDataProviderParameters.get(DATA_TYPE);
        } else {
            return mId;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ObjUtils.hashCode(mDataProviderParameters);
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        OverlayDefinition other = (OverlayDefinition) obj;
        if (!ObjUtils.equals(mDataProviderParameters, other.mDataProviderParameters))
            return false;
        if (!ObjUtils.equals(mId, other.mId))
            return false;
        return true;
    }

}
