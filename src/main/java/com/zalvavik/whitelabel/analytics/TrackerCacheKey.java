/*
 * Names each analytics tracker and ties it to an XML configuration resource, from which a Tracker
 * is built through the GoogleAnalytics instance.
 */
package com.zalvavik.whitelabel.analytics;

import android.content.Context;

import com.zalvavik.whitelabel.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public enum TrackerCacheKey {
    APP_TRACKER(R.xml.app_tracker),
    GLOBAL_TRACKER(R.xml.global_tracker),
    ECOMMERCE_TRACKER(R.xml.ecommerce_tracker);

    private int configResourceId;

    TrackerCacheKey(int configResourceId) {
        this.configResourceId = configResourceId;
    }

    /**
     * Returns a new Tracker on every call; TrackerCache calls this once per key and reuses the
     * result.
     */
    public Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        return analytics.newTracker(configResourceId);
    }

    public int getConfigResourceId() {
        return configResourceId;
    }
}
