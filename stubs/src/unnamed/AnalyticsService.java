// Stand-in for an analytics service, which this build does not have: only the members the app
// calls. Hits are kept in memory (AnalyticsTracker.sentHits()) and logged, never sent anywhere.
package unnamed;

import android.content.Context;

/**
 * The process-wide analytics entry point: it makes the trackers.
 */
public final class AnalyticsService {
    static final String TAG = "Analytics";

    private static AnalyticsService instance;

    public final Engine engine = new Engine();

    private AnalyticsService() {
    }

    public static synchronized AnalyticsService getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsService();
        }
        return instance;
    }

    public AnalyticsTracker newTracker() {
        return new AnalyticsTracker();
    }

    public static final class Engine {
        private final Reporter reporter = new Reporter();

        public Reporter getReporter() {
            return reporter;
        }
    }

    /** The engine's reporter; this stand-in has nothing to start. */
    public static final class Reporter {
        public void start() {
        }
    }
}
