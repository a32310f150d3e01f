// Stand-in for an analytics service, which this build does not have: only the members the app
// calls. Hits are kept in memory (sentHits()) and logged, never sent anywhere.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits through the service's reporter. Each hit carries the fields given to set() and then
 * its own fields.
 */
public final class AnalyticsTracker {
    private static final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    /** When false, send() drops hits. */
    public boolean collectionEnabled = true;
    private boolean reportingEnabled = true;
    private final List<Map<String, String>> held = new ArrayList<Map<String, String>>();
    private final Map<String, String> fields = new HashMap<String, String>();
    private final AnalyticsService service;
    private Application.ActivityLifecycleCallbacks autoTracking;

    AnalyticsTracker(AnalyticsService service) {
        this.service = service;
    }

    /** Every hit delivered so far in this process, oldest first. */
    public static synchronized List<Map<String, String>> sentHits() {
        return new ArrayList<Map<String, String>>(sent);
    }

    static synchronized void record(Map<String, String> hit) {
        sent.add(hit);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        if (!collectionEnabled) {
            Log.d(AnalyticsService.TAG, "collection off, dropped " + hit);
            return;
        }
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        if (reportingEnabled) {
            service.engine.getReporter().report(Collections.unmodifiableMap(all));
        } else {
            held.add(Collections.unmodifiableMap(all));
        }
    }

    /** While off, hits are held here; turning it on reports them. */
    public synchronized void setReportingEnabled(boolean enabled) {
        reportingEnabled = enabled;
        if (enabled) {
            for (Map<String, String> hit : held) {
                service.engine.getReporter().report(hit);
            }
            held.clear();
        }
    }

    /** When on, each resumed activity sends a screen hit named by its class. */
    public synchronized void setAutoTrackingEnabled(boolean enabled) {
        if (!(service.context instanceof Application) || enabled == (autoTracking != null)) {
            return;
        }
        Application application = (Application) service.context;
        if (enabled) {
            autoTracking = new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity activity) {
                    Map<String, String> hit = new AnalyticsHits.ScreenHit().build();
                    hit.put("&cd", activity.getClass().getName());
                    send(hit);
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(autoTracking);
        } else {
            application.unregisterActivityLifecycleCallbacks(autoTracking);
            autoTracking = null;
        }
    }
}
