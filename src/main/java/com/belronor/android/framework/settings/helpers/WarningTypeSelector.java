package com.belronor.android.framework.settings.helpers;

/**
 * Selects the style of a watch/warning by its type (phenomenon) and subtype (significance).
 */
public class WarningTypeSelector {

    public final String type;
    public final String subType;

    public WarningTypeSelector(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }
}
