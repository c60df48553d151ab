/*
 * Route result: the map id plus the ordered waypoints.
 */
package com.mm.dss.webservice.entity;

import java.util.List;

public class Road {

	private String areaId = "";
	/**
	 * Stays null unless parseRouter found RspData, so callers check for null before iterating.
	 */
	private List<Point> areaPoints = null;
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public List<Point> getAreaPoints() {
		return areaPoints;
	}
	public void setAreaPoints(List<Point> areaPoints) {
		this.areaPoints = areaPoints;
	}
}
