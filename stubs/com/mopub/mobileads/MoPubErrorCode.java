// Stand-in for MoPub (com.mopub.mobileads.MoPubErrorCode): the errors a custom event reports to MoPub.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL
}
