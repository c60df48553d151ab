/*
 * SOAP transport contract with two ways to post. One takes the payload as a JSONObject with the
 * namespace and method name; the other takes a ready SoapObject. Both return the reply body and
 * pass network, JSON and XML parse failures to the caller.
 */
package com.mm.dss.webservice.module;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Sends one SOAP request to the service at url and gives the body of the reply.
 */
public interface IWebserviceStub {

	public SoapObject postRequest(String url, JSONObject json, String nameSpace, String methodName)
			throws ClientProtocolException, IOException, JSONException, XmlPullParserException;

	public SoapObject postRequest(String url, SoapObject request)
			throws ClientProtocolException, IOException, JSONException, XmlPullParserException;
}
