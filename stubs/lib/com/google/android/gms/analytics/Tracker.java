/*
 * Plain stand-in for Google Play services analytics (not served by any registry): it keeps the
 * app's calls and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Sends nothing: the hit is dropped.
     */
    public void send(Map<String, String> hit) {
    }
}
