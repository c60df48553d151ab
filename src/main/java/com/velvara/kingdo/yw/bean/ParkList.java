/*
 * Same paging shape as PageList, with rows fixed to ParkInfo.
 */
package com.velvara.kingdo.yw.bean;

import java.util.ArrayList;
import java.util.List;

public class ParkList {

	/**
	 * No setters for these counters, so they stay 0 unless the fields are written directly.
	 */
	private int pageSize; 
	private int totalRows; 
	private int currentPage; 
	private int totalPage; 
	/**
	 * Starts empty; setPageData can replace it with null.
	 */
	private List<ParkInfo> pageData = new ArrayList<ParkInfo>();

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setPageData(List<ParkInfo> pageData) {
		this.pageData = pageData;
	}

	public List<ParkInfo> getPageData() {
		return pageData;
	}
	
}
