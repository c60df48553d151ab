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
    private final static int TIME_OUT = 30000;

    @Override
    public SoapObject postRequest(String url, JSONObject array, String url2, String methodName) throws ClientProtocolException, IOException,
            JSONException, XmlPullParserException
    {
        SoapObject request = new SoapObject(url2, methodName);
        request.addProperty("jsonStr", array.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTranspost = new HttpTransportSE(url, TIME_OUT);
        Log.e(getClass().getSimpleName(), "" + httpTranspost.requestDump);
        setUrlConnection(httpTranspost);
        httpTranspost.call(url2 + methodName, envelope);
        SoapObject result = (SoapObject) envelope.bodyIn;
        return result;
    }

    @Override
    public SoapObject postRequest(String url, SoapObject array) throws ClientProtocolException, IOException, JSONException,
            XmlPullParserException
    {
        SoapObject request = array;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setAddAdornments(false);
        System.setProperty("http.KeepAlive", "false");
        HttpTransportSE httpTranspost = new HttpTransportSE(url, TIME_OUT);
        httpTranspost.debug = true;
        String soapXmlTage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        httpTranspost.setXmlVersionTag(soapXmlTage);

        SoapObject result = null;
        try
        {
            try
            {
                httpTranspost.debug = true;
                httpTranspost.call(null, envelope);
            }
            catch(Exception e)
            {
               e.printStackTrace();
               // retry once when the connection was closed early
               if(e instanceof EOFException)
               {
                   httpTranspost.call(null, envelope);
               }
               else
               {
                   throw e;
               }
            }
        }
        finally
        {
            if (envelope.bodyIn instanceof SoapFault)
            {
                Log.e(getClass().getSimpleName(), ((SoapFault) envelope.bodyIn).getMessage());
            }
            else if (envelope.bodyIn instanceof SoapObject)
            {
                result = (SoapObject) envelope.bodyIn;
            }
            Log.i(getClass().getSimpleName(), httpTranspost.requestDump + "");
            Log.i(getClass().getSimpleName(), httpTranspost.responseDump + "");
        }
        return result;
    }

    private void setUrlConnection(HttpTransportSE httpTranspost) throws IOException
    {
        if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > 13)
        {
            httpTranspost.getServiceConnection().setRequestProperty("Connection", "Close");
        }
        System.setProperty("http.KeepAlive", "false");
    }

}
