/*
 * Holds a feature's name, product id and status as fixed values. isEnabled is true only for the
 * ENABLED status. Equality and hashing use the product id alone, so two features with different
 * names or statuses but the same product id compare equal and hash alike.
 */
package com.belronor.wxlib.map.settings.features;

import com.belronor.mapsdk.utils.ObjUtils;

class BaseFeature implements Feature {
    private final String mFeatureName;
    private final String mProductId;
    private final FeatureStatus mFeatureStatus;

    BaseFeature(String featureName, String productId, FeatureStatus featureStatus) {
        mFeatureName = featureName;
        mProductId = productId;
        mFeatureStatus = featureStatus;
    }

    @Override
    public String getFeatureName() {
        return mFeatureName;
    }

    @Override
    public boolean isEnabled() {
        return mFeatureStatus == FeatureStatus.ENABLED;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mProductId == null) ? 0 : mProductId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The getClass comparison means a subclass instance never equals a BaseFeature, even with
        // the same product id.
        if (obj == null || getClass() != obj.getClass())
            return false;
        BaseFeature other = (BaseFeature) obj;
        if (!ObjUtils.equals(mProductId, other.mProductId))
            return false;
        return true;
    }

}
