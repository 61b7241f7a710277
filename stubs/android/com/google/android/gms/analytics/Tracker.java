// Stand-in for Google Play services' analytics Tracker (not served): takes the app's calls and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
