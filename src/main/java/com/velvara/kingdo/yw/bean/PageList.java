/*
 * Generic page of results: paging counters plus the rows of the current page.
 */
package com.velvara.kingdo.yw.bean;

import java.util.ArrayList;
import java.util.List;

public class PageList <T>{

	/**
	 * The counters have no setters or constructor here, so they stay 0 unless something writes the
	 * fields directly.
	 */
	private int pageSize; 
	private int totalRows; 
	private int currentPage; 
	private int totalPage; 
	/**
	 * Starts as an empty list, but setPageData can replace it with null.
	 */
	private List<T> pageData = new ArrayList<T>();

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

	public void setPageData(List<T> pageData) {
		this.pageData = pageData;
	}

	public List<T> getPageData() {
		return pageData;
	}


	
}
