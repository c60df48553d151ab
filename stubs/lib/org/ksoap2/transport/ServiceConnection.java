/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.transport;

/** The connection a request is sent over. */
public interface ServiceConnection {

    void setRequestProperty(String key, String value);
}
