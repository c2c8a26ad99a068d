package com.garrotor.advert;

/**
 * Answer of the ad server to one request: the creative, or none when there is no ad for the request.
 */
public class AdResponse implements Ad {
    private final String adKeyword;
    private final String creative;

    AdResponse(String adKeyword, String creative) {
        this.adKeyword = adKeyword;
        this.creative = creative;
    }

    @Override
    public String getAdKeyword() {
        return adKeyword;
    }

    String getCreative() {
        return creative;
    }

    @Override
    public String toString() {
        return "AdResponse{keyword=" + adKeyword + ", " + (creative == null ? "no ad" : creative.length() + " chars") + "}";
    }
}
