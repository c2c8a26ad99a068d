package com.garrotor.advert.mediation;

/**
 * Base of the AppNexus interstitial adapter.
 */
abstract class VerveAppNexusCustomEvent extends AppNexusCustomEventBase {
}
