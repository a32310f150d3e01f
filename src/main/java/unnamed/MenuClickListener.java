/*
 * Forwards a menu item click to UpdateActivity.onProfileIconClick when an activity was given, and
 * returns false so the click is not reported as consumed.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {

    private UpdateActivity activity;

    public MenuClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (activity != null) {
            activity.onProfileIconClick();
        }
        return false;
    }
}
