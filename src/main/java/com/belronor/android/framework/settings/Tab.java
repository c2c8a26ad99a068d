package com.belronor.android.framework.settings;

import java.util.HashMap;

/**
 * A configured tab (section) of the application, see {@link com.belronor.android.framework.settings.helpers.TabType}.
 */
public class Tab {

    private int id;
    private String name;
    private String title;
    private Advertising ad;
    private HashMap<String, String> parameters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Advertising getAd() {
        return ad;
    }

    public void setAd(Advertising ad) {
        this.ad = ad;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return value of the named tab parameter or null if the tab has no such parameter
     */
    public String getParameter(String name) {
        return (parameters != null) ? parameters.get(name) : null;
    }
}
