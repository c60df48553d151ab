/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2;

import java.io.IOException;

/** A fault the service answered with. */
public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike ksoap2's SoapFault, no faultactor or detail is kept.
     */
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
