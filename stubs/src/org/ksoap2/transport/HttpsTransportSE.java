// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * SOAP over HttpsURLConnection to https://host:port/file. The connection takes the process-wide
 * default SSL socket factory and host name verifier (SSLConnection installs the factory).
 */
public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }

    @Override
    protected HttpsURLConnection openConnection() throws IOException {
        return (HttpsURLConnection) new URL(url).openConnection();
    }
}
