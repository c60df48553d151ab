/*
 * Singleton implementation of the DSS service calls over SOAP. Each operation builds a SoapObject
 * in NAME_SPACE named after the remote method and adds at most one named parameter. It posts the
 * request through the injected IWebserviceStub to UrlManager.getGisService(), reads the reply's
 * first property as a JSON string and passes the decoded object to the matching
 * IRequestResultHandler method. A null reply or a null first property yields an empty result (an
 * empty list, a blank Area, an empty string or a Road with no points) instead of an exception.
 * setServiceUrl hands a new address and port to UrlManager.
 */
package com.mm.dss.webservice.moduleImp;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IDssServiceStub;
import com.mm.dss.webservice.module.IJsonObjectGenerator;
import com.mm.dss.webservice.module.IRequestResultHandler;
import com.mm.dss.webservice.module.IWebserviceStub;
import com.mm.dss.webservice.utils.UrlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Dss service
 */
@Singleton
public class DssServiceStubImp implements IDssServiceStub {
	
	/**
	 * Used as the namespace for every request element and for every parameter PropertyInfo.
	 */
	private static final String NAME_SPACE = "http://webservice.vendor.example";
	
	/**
	 * Remote operation names; each becomes the name of the SOAP request element.
	 */
	private static final String GET_ALL_MAPS = "getAllMaps";
	private static final String GET_LOCATION_BY_SERIALNUMBER = "getLocationBySerialNumber";
	private static final String GET_MAP_INFO_BY_AREAID = "getMapImgUrlByMapId";
	private static final String SEARCH_CAR_INFO_BY_PLATE_NUMBER = "searchCarInfoByPlateNumber";
	
	private static final String GET_ROUTER = "getRouter";

	/**
	 * Injected collaborators; because the class is a singleton, this instance and these fields are
	 * shared by every injection point.
	 */
	@Inject
	private IWebserviceStub webservice;
	@Inject
	private IRequestResultHandler requestResultHandler;
	@Inject
	private IJsonObjectGenerator jsonObjectGenerator;
	
	@Override
	public void setServiceUrl(String address, String port) {
		
		// Ignores a null or empty address and a null port; an empty port is still passed on.
		if (address!=null && port!=null && !address.equals("")) {
			
			UrlManager.setAddress(address, port);
		}
	}



	@Override
	public List<Map> getAllMaps() throws JSONException, ClientProtocolException,
			IOException, XmlPullParserException {
		
		SoapObject request = new SoapObject(NAME_SPACE, GET_ALL_MAPS);
		SoapObject result = webservice.postRequest(UrlManager.getGisService(), request);
		List<Map> maps;
		// Both checks guard against an empty reply; a property string that is not valid JSON makes
		// the JSONObject constructor throw JSONException to the caller.
		if (result!=null && result.getPropertyAsString(0)!=null) {
			JSONObject object = new JSONObject(result.getPropertyAsString(0));
			maps = requestResultHandler.parseMaps(object);
		} else {
			maps = new ArrayList<Map>();
		}
		
		return maps;
	}

	@Override
	public Area getLocationArea(String serialNumber) throws JSONException,
			ClientProtocolException, IOException, XmlPullParserException {
		
		SoapObject request = new SoapObject(NAME_SPACE, GET_LOCATION_BY_SERIALNUMBER);
		PropertyInfo p = new PropertyInfo();
		p.namespace = NAME_SPACE;
		p.name = "serialNumber";
		p.setValue(serialNumber);
		request.addProperty(p);
		SoapObject result = webservice.postRequest(UrlManager.getGisService(), request);
		Area area;
		if (result!=null && result.getPropertyAsString(0)!=null) {
			JSONObject object = new JSONObject(result.getPropertyAsString(0));
			area = requestResultHandler.parseLocation(object);
		} else {
			// A blank Area, for which isAreaNull returns true, stands for no location.
			area = new Area();
		}
		
		return area;
	}

	@Override
	public String getMapUrl(String areaId) throws JSONException, ClientProtocolException,
			IOException, XmlPullParserException {
		
		SoapObject request = new SoapObject(NAME_SPACE, GET_MAP_INFO_BY_AREAID);
		PropertyInfo p = new PropertyInfo();
		p.namespace = NAME_SPACE;
		// The area id is sent under the parameter name mapId.
		p.name = "mapId";
		p.setValue(areaId);
		request.addProperty(p);
		SoapObject result = webservice.postRequest(UrlManager.getGisService(), request);
		String url;
		if (result!=null && result.getPropertyAsString(0)!=null) {
			JSONObject object = new JSONObject(result.getPropertyAsString(0));
			url = requestResultHandler.parseMapUrl(object);
		} else {
			url = "";
		}
		
		return url;
	}

	@Override
	public List<Car> searchCarInfo(String plateNo)
			throws JSONException, ClientProtocolException, IOException,
			XmlPullParserException {
		
		SoapObject request = new SoapObject(NAME_SPACE, SEARCH_CAR_INFO_BY_PLATE_NUMBER);
		PropertyInfo p = new PropertyInfo();
		p.namespace = NAME_SPACE;
		p.name = "searchJson";
		// The plate number is wrapped in a JSON object; for example, plateNo "2" is sent as
		// {"CarNum":"2"} in the searchJson parameter.
		p.setValue(new JSONObject().put("CarNum", plateNo).toString());
		request.addProperty(p);
		SoapObject result = webservice.postRequest(UrlManager.getGisService(), request);
		List<Car> cars;
		if (result!=null && result.getPropertyAsString(0)!=null) {
			JSONObject object = new JSONObject(result.getPropertyAsString(0));
			cars = requestResultHandler.parseParkingCars(object);
		} else {
			cars = new ArrayList<Car>();
		}
		
		return cars;
	}

	@Override
	public Road getRouter(Area start, Area end) throws JSONException,
			ClientProtocolException, IOException, XmlPullParserException {
		
		SoapObject request = new SoapObject(NAME_SPACE, GET_ROUTER);
		PropertyInfo p = new PropertyInfo();
		p.namespace = NAME_SPACE;
		p.name = "locations";
		// The locations parameter is the JSON array [start, end] as a string; if either Area is
		// null, it is an empty array.
		p.setValue(jsonObjectGenerator.getRouterJsonGenerator(start, end).toString());
		request.addProperty(p);
		SoapObject result = webservice.postRequest(UrlManager.getGisService(), request);
		Road road;
		if (result!=null && result.getPropertyAsString(0)!=null) {
			JSONObject object = new JSONObject(result.getPropertyAsString(0));
			road = requestResultHandler.parseRouter(object);
		} else {
			// A Road with null areaPoints, the same as a reply without RspData.
			road = new Road();
		}
		
		return road;
	}

}
