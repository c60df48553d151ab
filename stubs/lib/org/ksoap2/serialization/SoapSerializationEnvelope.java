/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** Properties travel as plain text elements; the flags are kept for the callers that set them. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean implicitTypes;
    public boolean dotNet;

    /**
     * The version is ignored: requests always go out as SOAP 1.1.
     */
    public SoapSerializationEnvelope(int version) {
    }

    /** Type attributes are never written, so there is nothing to switch. */
    public void setAddAdornments(boolean addAdornments) {
    }
}
