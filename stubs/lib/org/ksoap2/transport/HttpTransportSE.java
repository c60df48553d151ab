/*
 * Replacement of the ksoap2-android SOAP client (not served by any registry): the members the
 * find-car module calls, doing SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the envelope's bodyOut as a SOAP 1.1 request to the URL and puts the reply's body element
 * into bodyIn: a SoapObject whose properties are the element's children, or a SoapFault.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String xmlVersionTag = "";

    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** Headers set here go with the next call. */
    public ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            public void setRequestProperty(String key, String value) {
                headers.put(key, value);
            }
        };
    }

    /**
     * The envelope's version, dotNet and implicitTypes never change the request here, as they do
     * in ksoap2.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = xmlVersionTag + "<v:Envelope xmlns:v=\"" + SoapEnvelope.ENV + "\"><v:Header/><v:Body>"
                + element((SoapObject) envelope.bodyOut) + "</v:Body></v:Envelope>";
        requestDump = debug ? request : null;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        try {
            OutputStream out = conn.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            String response = buf.toString("UTF-8");
            responseDump = debug ? response : null;
            envelope.bodyIn = parseBody(response);
        } finally {
            conn.disconnect();
        }
    }

    private static String element(SoapObject o) {
        StringBuilder sb = new StringBuilder("<n0:").append(o.getName()).append(" xmlns:n0=\"")
                .append(escape(o.getNamespace())).append("\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            PropertyInfo p = o.getPropertyInfo(i);
            // A namespaced property always takes the body element's n0 prefix, whatever its own
            // namespace, where ksoap2 writes the property's own namespace.
            String tag = p.namespace != null ? "n0:" + p.name : p.name;
            Object v = p.getValue();
            sb.append('<').append(tag).append('>');
            // Values go out as escaped toString text, so a nested SoapObject is not written as
            // child elements, as ksoap2 writes it.
            sb.append(v == null ? "" : escape(v.toString()));
            sb.append("</").append(tag).append('>');
        }
        return sb.append("</n0:").append(o.getName()).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The first element inside the Body. */
    private static Object parseBody(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    SoapObject fault = read(parser);
                    return new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                }
                return read(parser);
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    /** Reads the element the parser stands on; each child element's text is a property. */
    private static SoapObject read(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject o = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            PropertyInfo p = new PropertyInfo();
            p.name = parser.getName();
            p.namespace = parser.getNamespace();
            // nextText fails on a child that has elements of its own; ksoap2 reads such a child
            // into a nested SoapObject.
            String text = parser.nextText();
            p.setValue(text.length() == 0 ? null : text);
            o.addProperty(p);
        }
        return o;
    }

    private static String text(SoapObject o, String name) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            if (name.equals(o.getPropertyInfo(i).name)) {
                return o.getPropertyAsString(i);
            }
        }
        return null;
    }
}
