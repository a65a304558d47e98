// Stand-in for Google Play services analytics' hit builders: an event hit as a plain map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder(String category, String action) {
            // The library keys these as "&ec", "&ea" and "&cd" plus the index.
            hit.put("category", category);
            hit.put("action", action);
        }

        public EventBuilder setCustomDimension(int index, String value) {
            hit.put("dimension" + index, value);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }
}
