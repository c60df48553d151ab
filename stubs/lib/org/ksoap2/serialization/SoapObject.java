/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element with an ordered list of properties: text values or nested SoapObjects. */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.name = name;
        p.setValue(value);
        return addProperty(p);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** The text of property index, or null when it has no value. */
    public String getPropertyAsString(int index) {
        Object value = properties.get(index).getValue();
        return value == null ? null : value.toString();
    }
}
