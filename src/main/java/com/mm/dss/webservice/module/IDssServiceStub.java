package com.mm.dss.webservice.module;

import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Road;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Service facade. The implementation sends each call as a SOAP request whose reply carries a JSON
 * string. When no reply arrives it returns an empty list, empty Area, empty string or empty Road
 * instead of null. setServiceUrl ignores a null or empty address and a null port. searchCarInfo
 * matches by plate number. getRouter expects start and end positions with map id and point.
 */
public interface IDssServiceStub {
	
	/**
	 * 设置请求地址ip和端口
	 * @param address
	 * @param port
	 */
	public void setServiceUrl(String address, String port);

	
	/**
	 * 获取所有地图信息
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * 返回一个Map集合，包含所有的地图Map
	 */
	public List<Map> getAllMaps() throws JSONException, ClientProtocolException, IOException, XmlPullParserException;
	
	
	/**
	 * 根据设备编号获取位置信息
	 * @param serialNumber
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * 返回一个Area对象，当前终端的位置
	 */
	public Area getLocationArea(String serialNumber) throws JSONException, ClientProtocolException, IOException, XmlPullParserException;
	
	
	/**
	 * 根据区域ID获取地图URL地址
	 * @param areaId
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * 返回该区域地图的URL地址
	 */
	public String getMapUrl(String areaId) throws JSONException, ClientProtocolException, IOException, XmlPullParserException;
	
	
	/**
	 * 根据车牌号码查询停车信息
	 * @param keyword
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * 返回一个Car对象集合，包含了所有关键字搜索得到的停车信息
	 */
	public List<Car> searchCarInfo(String keyword) throws JSONException, ClientProtocolException, IOException, XmlPullParserException; 
	
	
	/**
	 * 计算线路
	 * @param start
	 * @param end
	 * @return
	 * 规划一条起点到终点的路线，返回一个线路，包括每个途径点
	 */
	public Road getRouter(Area start, Area end) throws JSONException, ClientProtocolException, IOException, XmlPullParserException;
	
}
