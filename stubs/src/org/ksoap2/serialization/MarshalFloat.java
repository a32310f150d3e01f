// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Maps xsd float, double and decimal to Float, Double and BigDecimal.
 */
public class MarshalFloat implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        String text = parser.nextText().trim();
        if (name.equals("float")) {
            return Float.valueOf(text);
        } else if (name.equals("double")) {
            return Double.valueOf(text);
        }
        // Any other type name gives a BigDecimal here; ksoap2's MarshalFloat throws for names
        // other than float, double and decimal.
        return new BigDecimal(text);
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "float", Float.class, this);
        envelope.addMapping(envelope.xsd, "double", Double.class, this);
        envelope.addMapping(envelope.xsd, "decimal", BigDecimal.class, this);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        // xsd:decimal allows no exponent.
        writer.text(obj instanceof BigDecimal ? ((BigDecimal) obj).toPlainString() : obj.toString());
    }
}
