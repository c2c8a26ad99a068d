package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What validating a configuration response found: errors make it invalid, warnings do not.
 */
public class ValidationReport {
    public final List<String> errors = new ArrayList<>();
    public final List<String> warnings = new ArrayList<>();
    public final Map<String, List<String>> unknownProperties = new HashMap<>();
    public AdSettings settings;

    public boolean isValid() {
        return errors.isEmpty();
    }
}
