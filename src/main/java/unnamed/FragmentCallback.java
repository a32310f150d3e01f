/*
 * The single callback from fragments to their activity.
 */
package unnamed;

/**
 * Implemented by the hosting activity. Fragments hand it screen codes (Integer) or a Bundle
 * carrying a "screen" key.
 */
public interface FragmentCallback {
    /**
     * The activity must check args for Integer or Bundle.
     */
    void notifyListener(Object args);
}
