/*
 * A single-method callback for a permission request.
 */
package unnamed;

/**
 * Told by PermissionUtil whether all the permissions that it asked for were granted.
 */
public interface PermissionListener {
    /**
     * true only when every requested permission was granted.
     */
    void onPermissionResult(boolean granted);
}
