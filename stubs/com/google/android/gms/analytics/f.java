// Stand-in for Google Analytics' hit builders: the event builder makes the hit's map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
