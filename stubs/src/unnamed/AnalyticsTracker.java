// Stand-in for an analytics service, which this build does not have: only the members the app
// calls. Hits are kept in memory (sentHits()) and logged, never sent anywhere.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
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
    private boolean autoTrackingEnabled;
    private final Map<String, String> fields = new HashMap<String, String>();

    AnalyticsTracker() {
    }

    /** Every hit delivered so far in this process, oldest first. */
    public static synchronized List<Map<String, String>> sentHits() {
        return new ArrayList<Map<String, String>>(sent);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        if (!collectionEnabled || !reportingEnabled) {
            return;
        }
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        synchronized (AnalyticsTracker.class) {
            sent.add(all);
        }
        Log.i(AnalyticsService.TAG, "hit " + all);
    }

    public synchronized void setReportingEnabled(boolean enabled) {
        reportingEnabled = enabled;
    }

    public synchronized void setAutoTrackingEnabled(boolean enabled) {
        autoTrackingEnabled = enabled;
    }
}
