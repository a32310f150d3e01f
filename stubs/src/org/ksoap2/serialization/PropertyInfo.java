// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

/**
 * Name, namespace, declared type and value of one child element (or attribute).
 */
public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;

    public String name;
    public String namespace;
    /** Declared type: a Class, or a type name String. */
    public Object type = Object.class;
    /** Marks a value meant to be shared by reference; this envelope writes it in place. */
    public boolean multiRef;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
