/*
 * Plain holder for one route waypoint, with its coordinates kept as strings.
 */
package com.mm.dss.webservice.entity;

/**
 * Point class
 */
public class Point {
	public String x = "";
	public String y = "";
}
