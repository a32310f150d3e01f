// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

/**
 * An element read from a reply that holds only text.
 */
public class SoapPrimitive extends AttributeContainer {
    /** Property value meaning "leave this element out of the request". */
    public static final Object NullSkip = new Object();
    /** Property value meaning "write this element marked nil". */
    public static final Object NullNilElement = new Object();

    /**
     * Equality here is identity; ksoap2's SoapPrimitive defines equals and hashCode over name,
     * namespace and value.
     */
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }
}
