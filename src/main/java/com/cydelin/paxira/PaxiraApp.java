/*
 * Application subclass that creates at most one analytics Tracker per TrackerName on first request
 * and caches it in a map, so later calls get the same instance.
 */
package com.cydelin.paxira;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application; hands out one analytics tracker per TrackerName, made on first use.
 */
public class PaxiraApp extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking at once cannot both build and store a tracker for the
     * same name.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            // Every name gets a tracker with the same tracking ID.
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
