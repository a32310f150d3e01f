// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2;

/**
 * One HTTP header: sent with a request, or received with a reply.
 */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
