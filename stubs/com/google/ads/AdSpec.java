// Stand-in for the legacy Google Ads SDK (com.google.ads): the common type of the ad specifications that
// GoogleAdView.showAds takes.
package com.google.ads;

public interface AdSpec {
}
