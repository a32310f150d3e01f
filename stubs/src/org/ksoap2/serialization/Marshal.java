// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the text of one simple xsd type.
 */
public interface Marshal {
    /**
     * Called with the parser on the start tag of an element whose xsi:type is the namespace and
     * name this marshal was registered for; must leave the parser on its end tag.
     */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Adds this marshal's type mappings to the envelope. */
    void register(SoapSerializationEnvelope envelope);

    /** Writes the content of the element for obj; the tags around it are written by the caller. */
    void writeInstance(XmlSerializer writer, Object obj) throws IOException;
}
