// Stand-in for AppNexus (com.appnexus.opensdk.ResultCode): results a mediated adapter reports to its controller.
package com.appnexus.opensdk;

public enum ResultCode {
    INVALID_REQUEST,
    UNABLE_TO_FILL,
    MEDIATED_SDK_UNAVAILABLE,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
