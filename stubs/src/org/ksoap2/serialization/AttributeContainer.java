// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * The XML attributes of an element: filled when a reply is read, written back when sent.
 */
public class AttributeContainer {
    private final List<PropertyInfo> attributes = new ArrayList<PropertyInfo>();

    /** Value of the attribute at index; an index out of range throws. */
    public Object getAttribute(int index) {
        return attributes.get(index).getValue();
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public PropertyInfo getAttributeInfo(int index) {
        return attributes.get(index);
    }

    public void addAttribute(PropertyInfo attribute) {
        attributes.add(attribute);
    }
}
