// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HttpURLConnection: one POST per call.
 */
public class HttpTransportSE extends Transport {

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    /**
     * An HTTP error status is an IOException unless its body is a SOAP Fault, which is left in
     * bodyIn like any reply.
     */
    @Override
    public List call(String soapAction, SoapSerializationEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        byte[] request = createRequestData(envelope);
        requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        List<HeaderProperty> received = new ArrayList<HeaderProperty>();
        int status;
        byte[] reply;
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The content type and SOAPAction here do not depend on envelope.version; for SOAP 1.2
            // envelopes ksoap2 sends application/soap+xml and no SOAPAction header.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (Object header : headers) {
                    connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
                }
            }
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        received.add(new HeaderProperty(field.getKey(), value));
                    }
                }
            }
            reply = readAll(status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = new String(reply, StandardCharsets.UTF_8);
        }

        try {
            parseResponse(envelope, reply);
        } catch (IOException | XmlPullParserException e) {
            if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
                throw e;
            }
        }
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST && !(envelope.bodyIn instanceof SoapFault)) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        return received;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }
}
