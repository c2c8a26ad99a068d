package com.belronor.android.framework.settings;

import java.util.HashMap;

/**
 * The configured tabs by their ids.
 */
public class Tabs extends HashMap<Integer, Tab> {

    private static final long serialVersionUID = 1L;

    public Tabs(int initialCapacity) {
        super(initialCapacity);
    }

    public Tab getTab(int tabId) {
        return get(tabId);
    }

    public boolean containsTab(int tabId) {
        return containsKey(tabId);
    }
}
