/*
 * Lazily builds and keeps one analytics Tracker per TrackerCacheKey, asking the key to create it
 * from the stored Context on first request.
 */
package com.zalvavik.whitelabel.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

/**
 *
 * Cache to hold onto Tracker objects.
 *
 */
public class TrackerCache extends EnumMap<TrackerCacheKey, Tracker> {

    private Context mContext;
    public final Object LOCK = new Object();

    public TrackerCache(Context context) {
        super(TrackerCacheKey.class);
        mContext = context;
    }

    /**
     * Synchronized on this cache, so concurrent first calls for one key build just one Tracker.
     */
    public synchronized Tracker getTracker(TrackerCacheKey trackerKey) {
        if (!this.containsKey(trackerKey)) {
            this.put(trackerKey, trackerKey.getTracker(mContext));
        }
        return this.get(trackerKey);
    }

}
