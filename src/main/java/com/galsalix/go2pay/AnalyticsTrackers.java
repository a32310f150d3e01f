/*
 * Keeps one process-wide registry that creates an analytics tracker for each Target on first
 * request and caches it. initialize must run exactly once before getInstance: getInstance throws
 * until then, and a second initialize throws too. getTracker starts the service's reporter before
 * it creates the APP tracker, then stores the tracker so later calls return the same object. The
 * three public methods are synchronized, so concurrent first requests for a target build only one
 * tracker.
 */
package com.galsalix.go2pay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsService;
import unnamed.AnalyticsTracker;

public final class AnalyticsTrackers {

    public enum Target {
        APP
        // Add more trackers here and handle them in getTracker(Target) below
    }

    /**
     * Null until initialize runs; after that it is never replaced.
     */
    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<Target, AnalyticsTracker> trackers = new HashMap<Target, AnalyticsTracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Holding the application context instead of the caller's means an Activity passed in is
        // not kept alive for the life of the process.
        appContext = context.getApplicationContext();
    }

    public synchronized AnalyticsTracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {

            AnalyticsTracker tracker;
            // A target added to the enum without a case here reaches default and throws, and
            // nothing is cached for it.
            switch (target) {
                case APP:
                    AnalyticsService analytics = AnalyticsService.getInstance(appContext);
                    analytics.engine.getReporter().start();
                    tracker = analytics.newTracker();
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
