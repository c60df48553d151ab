/*
 * Holds a list of SearchItem entries that starts empty; the setter can replace it, including with
 * null.
 */
package com.velvara.kingdo.yw.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchList {

	private List<SearchItem> searchlist = new ArrayList<SearchItem>();

	public List<SearchItem> getSearchlist() {
		return searchlist;
	}

	public void setSearchlist(List<SearchItem> searchlist) {
		this.searchlist = searchlist;
	}
	
	

}
