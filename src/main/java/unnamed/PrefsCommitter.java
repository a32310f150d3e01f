/*
 * Keeps the preference write call in one place for its callers.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes for AppPrefs and AppUtils.
 */
public final class PrefsCommitter {

    /**
     * apply() puts the changes in memory at once, so a read right after sees them, and writes
     * the file in the background.
     */
    public static void commit(SharedPreferences.Editor editor) {
        // The caller does not learn whether the disk write succeeded.
        editor.apply();
    }
}
