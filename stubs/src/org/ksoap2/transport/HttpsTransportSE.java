// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.transport;

/**
 * SOAP over HTTPS to https://host:port/file. The https URL opens an HttpsURLConnection, which takes
 * the process-wide default SSL socket factory and host name verifier (SSLConnection installs the
 * factory).
 */
public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
