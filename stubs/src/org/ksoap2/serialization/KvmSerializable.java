// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object the envelope writes as one child element per property, in index order.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    /** Fills info with the name, namespace and declared type of the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
