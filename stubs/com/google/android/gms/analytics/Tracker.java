// Stand-in for Google Analytics' Tracker, under the names the menu calls: it sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void a(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
