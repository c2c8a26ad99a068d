package com.garrotor.advert.mediation;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;

/**
 * Extras of the SDK that an app hands to a mediation host for the Verve adapters.
 */
public class VerveExtras {
    private Category category;
    private String partnerKeyword;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public AdRequest createAdRequest() {
        AdRequest request = new AdRequest();
        request.setCategory(category);
        request.setMediated(true);
        return request;
    }
}
