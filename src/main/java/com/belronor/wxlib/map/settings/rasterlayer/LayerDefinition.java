/*
 * Describes a raster layer by an id and a map of data-provider parameters, and reads the past and
 * future layer identifiers from that map under two fixed keys. A null map means future layers are
 * unsupported and both identifiers are null. Equality and hashing use the map and the id.
 */
package com.belronor.wxlib.map.settings.rasterlayer;

import com.belronor.mapsdk.utils.ObjUtils;

import java.util.Map;

public class LayerDefinition {

    public static final String FUTURE_PARAMETER_KEY = "QueryFutuerID";
    public static final String PAST_PARAMETER_KEY = "QueryPastID";

    private String id;
    private Map<String, String> mDataProviderParameters;

    public LayerDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        id = mId;
    }

    /**
     * The map reference is kept as given, so later edits to it change the lookups and equality.
     */
    public void setDataProviderParameters(Map<String, String> dataProviderParameters) {
        mDataProviderParameters = dataProviderParameters;
    }

    public boolean isFutureLayerSupported() {
        // Checks only whether the key is present. A future key mapped to null still counts as
        // supported, while getFutureLayerIdentifier returns null for it.
        return mDataProviderParameters != null && mDataProviderParameters.containsKey(FUTURE_PARAMETER_KEY);
    }

    public String getPastLayerIdentifier() {
        return mDataProviderParameters != null ? mDataProviderParameters.get(PAST_PARAMETER_KEY) : null;
    }

    public String getFutureLayerIdentifier() {
        return mDataProviderParameters != null ? mDataProviderParameters.get(FUTURE_PARAMETER_KEY) : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " id=" + id +
                ", dataProviderParameters=" + mDataProviderParameters;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ObjUtils.hashCode(mDataProviderParameters);
        result = prime * result + ObjUtils.hashCode(id);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        LayerDefinition other = (LayerDefinition) obj;
        if (!ObjUtils.equals(mDataProviderParameters, other.mDataProviderParameters))
            return false;
        if (!ObjUtils.equals(id, other.id))
            return false;
        return true;
    }

}
