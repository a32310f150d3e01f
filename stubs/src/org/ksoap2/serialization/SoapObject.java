// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with child elements: a request body being built, or a reply element that has
 * children. Each child is a property, kept in document order.
 */
public class SoapObject extends AttributeContainer {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    /** Value of the first child with this name, or null when there is none. */
    public Object getProperty(String name) {
        // A missing name gives null in this stub, unlike ksoap2, where getProperty(String) throws
        // a RuntimeException.
        int index = indexOf(name);
        return index >= 0 ? getProperty(index) : null;
    }

    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (name.equals(properties.get(i).name)) {
                return i;
            }
        }
        return -1;
    }
}
