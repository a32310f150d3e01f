// Stand-in for an analytics service, which this build does not have: only the members the app
// calls.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits, each a map of field name to value.
 */
public final class AnalyticsHits {

    /** A screen view; the screen name comes from the tracker's "&cd" field. */
    public static class ScreenHit {
        private final Map<String, String> fields = new HashMap<String, String>();

        public ScreenHit() {
            fields.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}
