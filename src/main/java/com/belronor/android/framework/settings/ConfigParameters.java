package com.belronor.android.framework.settings;

import java.util.HashMap;

/**
 * Named parameters of a configuration element (ad, analytics).
 */
public class ConfigParameters extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

}
