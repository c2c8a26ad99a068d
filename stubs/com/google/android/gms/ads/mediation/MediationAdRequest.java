// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAdRequest).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
