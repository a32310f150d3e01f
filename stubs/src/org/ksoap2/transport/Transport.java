// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends an envelope to one endpoint and reads the reply into it.
 */
public abstract class Transport {
    protected final String url;
    /** Connect and read timeout in milliseconds. */
    protected final int timeout;
    /** When set, requestDump and responseDump keep the XML of the last exchange. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    protected Transport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope with the SOAPAction and the given HeaderProperty list, and leaves the
     * parsed reply body in envelope.bodyIn. Returns the reply's HTTP headers as HeaderProperty.
     */
    public abstract List call(String soapAction, SoapSerializationEnvelope envelope, List headers)
            throws IOException, XmlPullParserException;

    protected byte[] createRequestData(SoapSerializationEnvelope envelope) throws IOException {
        StringWriter out = new StringWriter();
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out);
        // An XML declaration is written here; ksoap2's Transport writes only its xmlVersionTag
        // before the envelope, and that tag is not set by default.
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected void parseResponse(SoapSerializationEnvelope envelope, byte[] reply) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(new ByteArrayInputStream(reply), null);
        envelope.parse(parser);
    }
}
