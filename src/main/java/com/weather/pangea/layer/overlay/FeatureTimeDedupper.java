/*
 * Reduces features that share an ID to the copies whose valid time is nearest a requested time. A
 * first pass builds a map from each ID to its chosen time; a second pass keeps the features whose
 * valid time matches that entry, in input order.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Filters features based on time. If two copies of the same ID feature exist, then only the one that
 * is closest to the requested time is sent to the layer.
 */
final class FeatureTimeDedupper {
    private FeatureTimeDedupper() {
    }

    static Collection<Feature> dedup(Collection<Feature> features, long requestedTime) {
        Map<String, Long> times = buildTimeMap(features, requestedTime);
        Collection<Feature> dedupped = new ArrayList<>(features.size());

        for (Feature feature : features) {
            // Features without an ID are always kept. Matching is by time, not instance, so
            // several copies with the same ID and the chosen time all survive.
            if(feature.getId() == null || ObjectUtils.equalsWithNull(feature.getValidTime(), times.get(feature.getId()))) {
                dedupped.add(feature);
            }
        }

        return dedupped;
    }

    private static Map<String, Long> buildTimeMap(Collection<Feature> features, long requestedTime) {
        Map<String, Long> timeMap = new HashMap<>(features.size());

        for (Feature feature : features) {
            String id = feature.getId();
            Long time = feature.getValidTime();

            // Features lacking an ID or a valid time never enter the map.
            if(id == null || time == null) {
                continue;
            }

            long diff = Math.abs(requestedTime - time);
            Long foundTime = timeMap.get(id);

            if(foundTime == null) {
                timeMap.put(id, time);
            } else {
                long foundDiff = Math.abs(requestedTime - foundTime);

                // On a tie the later time wins: requesting 100 with copies at 90 and 110, both
                // differ by 10; if 90 was stored first, 100 > 90 swaps in 110, and if 110 was
                // stored first, it stays.
                if (diff < foundDiff || (diff == foundDiff && requestedTime > foundTime)) {
                    timeMap.put(id, time);
                }
            }
        }

        return timeMap;
    }
}
