// Stand-in for an analytics service, which this build does not have: only the members the app
// calls. Hits are kept in memory (AnalyticsTracker.sentHits()) and logged, never sent anywhere.
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The process-wide analytics entry point: makes trackers, and its engine's reporter delivers
 * their hits.
 */
public final class AnalyticsService {
    static final String TAG = "Analytics";

    private static AnalyticsService instance;

    public final Engine engine = new Engine();
    final Context context;

    private AnalyticsService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsService getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsService(context);
        }
        return instance;
    }

    public AnalyticsTracker newTracker() {
        return new AnalyticsTracker(this);
    }

    public static final class Engine {
        private final Reporter reporter = new Reporter();

        public Reporter getReporter() {
            return reporter;
        }
    }

    /**
     * Delivers hits: logs each and adds it to the sent list. Hits reported before start() wait,
     * in order, and are delivered by start().
     */
    public static final class Reporter {
        private boolean started;
        private final List<Map<String, String>> waiting = new ArrayList<Map<String, String>>();

        public synchronized void start() {
            started = true;
            for (Map<String, String> hit : waiting) {
                deliver(hit);
            }
            waiting.clear();
        }

        synchronized void report(Map<String, String> hit) {
            if (started) {
                deliver(hit);
            } else {
                waiting.add(hit);
            }
        }

        private void deliver(Map<String, String> hit) {
            AnalyticsTracker.record(hit);
            Log.i(TAG, "hit " + hit);
        }
    }
}
