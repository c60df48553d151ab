/*
 * Sends SOAP 1.1 requests with ksoap2 to a given URL with a 30 second timeout and returns the
 * response body as a SoapObject. The first overload wraps a JSON object as the single property
 * "jsonStr" and sends nameSpace plus methodName as the SOAP action. The second sends a prebuilt
 * request with no SOAP action, retries once after an EOFException, and returns null when the body
 * is a fault. Both overloads turn off HTTP keep-alive for the whole process before calling.
 */
package com.mm.dss.webservice.moduleImp;

import android.os.Build;
import android.util.Log;

import com.mm.dss.webservice.module.IWebserviceStub;

import java.io.EOFException;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceStubImp implements IWebserviceStub
{
    /**
     * Timeout in milliseconds, passed to every HttpTransportSE created here.
     */
    private final static int TIME_OUT = 30000;

    @Override
    public SoapObject postRequest(String url, JSONObject json, String nameSpace, String methodName) throws ClientProtocolException, IOException,
            JSONException, XmlPullParserException
    {
        SoapObject request = new SoapObject(nameSpace, methodName);
        // The whole JSON object travels as one string parameter, so the server must parse
        // "jsonStr" itself.
        request.addProperty("jsonStr", json.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransport = new HttpTransportSE(url, TIME_OUT);
        Log.e(getClass().getSimpleName(), "" + httpTransport.requestDump);
        setUrlConnection(httpTransport);
        // The SOAP action is a plain concatenation, so nameSpace "ns/" with methodName "get" gives
        // "ns/get"; no separator is added.
        httpTransport.call(nameSpace + methodName, envelope);
        return (SoapObject) envelope.bodyIn;
    }

    @Override
    public SoapObject postRequest(String url, SoapObject request) throws ClientProtocolException, IOException, JSONException,
            XmlPullParserException
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        // Implicit types, no .NET style and no adornments keep the XML free of type attributes and
        // id/root markers.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setAddAdornments(false);
        // This system property is process-wide, so it also affects every other HTTP connection in
        // the app.
        System.setProperty("http.KeepAlive", "false");
        HttpTransportSE httpTransport = new HttpTransportSE(url, TIME_OUT);
        httpTransport.debug = true;
        String soapXmlTag = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        httpTransport.setXmlVersionTag(soapXmlTag);

        SoapObject result = null;
        try
        {
            try
            {
                httpTransport.debug = true;
                // A null SOAP action is sent, so the server must dispatch on the body alone.
                httpTransport.call(null, envelope);
            }
            catch(Exception e)
            {
               e.printStackTrace();
               // retry once when the connection was closed early
               if(e instanceof EOFException)
               {
                   // The retry reuses the same envelope, and any exception it throws propagates to
                   // the caller.
                   httpTransport.call(null, envelope);
               }
               else
               {
                   throw e;
               }
            }
        }
        finally
        {
            // Runs on failure as well, so the dumps are logged even when an exception escapes;
            // result is only returned on normal completion.
            if (envelope.bodyIn instanceof SoapFault)
            {
                Log.e(getClass().getSimpleName(), ((SoapFault) envelope.bodyIn).getMessage());
            }
            else if (envelope.bodyIn instanceof SoapObject)
            {
                result = (SoapObject) envelope.bodyIn;
            }
            Log.i(getClass().getSimpleName(), httpTransport.requestDump + "");
            Log.i(getClass().getSimpleName(), httpTransport.responseDump + "");
        }
        // Null when the response was a SoapFault or not a SoapObject.
        return result;
    }

    private void setUrlConnection(HttpTransportSE httpTransport) throws IOException
    {
        // The Connection: Close header is added only above SDK level 13, while keep-alive is
        // turned off on every level.
        if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > 13)
        {
            httpTransport.getServiceConnection().setRequestProperty("Connection", "Close");
        }
        System.setProperty("http.KeepAlive", "false");
    }

}
