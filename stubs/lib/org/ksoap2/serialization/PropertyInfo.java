/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.serialization;

/** One named parameter of a request, in an optional namespace. */
public class PropertyInfo {

    public String name;
    public String namespace;
    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
