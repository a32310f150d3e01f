/*
 * At process start, sets up the analytics registry and turns on reporting, collection and auto
 * tracking for the APP tracker; any exception is printed, and the rest of startup continues.
 */
package com.galsalix.go2pay;

import android.app.Application;

import unnamed.AnalyticsTracker;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AnalyticsTrackers.initialize(getApplicationContext());
            AnalyticsTracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
            tracker.setReportingEnabled(true);
            tracker.collectionEnabled = true;
            tracker.setAutoTrackingEnabled(true);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
