/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2;

/** A SOAP envelope: bodyOut is sent, bodyIn is what came back (a SoapObject or a SoapFault). */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
