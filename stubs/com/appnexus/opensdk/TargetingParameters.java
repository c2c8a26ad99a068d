// Stand-in for AppNexus (com.appnexus.opensdk.TargetingParameters): the custom keywords handed to a mediated adapter.
package com.appnexus.opensdk;

import android.util.Pair;

import java.util.ArrayList;

public class TargetingParameters {
    private final ArrayList<Pair<String, String>> customKeywords;

    public TargetingParameters(ArrayList<Pair<String, String>> customKeywords) {
        this.customKeywords = customKeywords != null ? customKeywords : new ArrayList<Pair<String, String>>();
    }

    public ArrayList<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }
}
