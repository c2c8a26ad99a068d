// Stand-in for AppNexus (com.appnexus.opensdk.AdView): only its custom keywords, which it would send with a request.
package com.appnexus.opensdk;

import android.util.Pair;

import java.util.ArrayList;

public class AdView {
    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

}
