// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP 1.1 Fault read from a reply body. The envelope leaves it in bodyIn in place of the
 * result, and the bindings turn it into the exception of the call.
 */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        // The message joins code and string; ksoap2's SoapFault.getMessage returns faultstring
        // alone.
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
