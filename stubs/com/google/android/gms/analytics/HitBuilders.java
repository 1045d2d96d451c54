// Stand-in for Google Analytics' hit builder, under the name the menu calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class c {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
