/*
 * Wraps a ResultBean whose data is a PageList of the given element class, and delegates every
 * accessor to it.
 */
package com.velvara.kingdo.yw.bean;

import com.google.gson.reflect.TypeToken;

/**
 * data为分页列表的应答
 */
public class ResultPage<T> {

	/**
	 * The bean is set only by parse; an instance made with the implicit constructor has a null
	 * bean, and every accessor then throws NullPointerException.
	 */
	private ResultBean<PageList<T>> bean;

	public static <T> ResultPage<T> parse(String json, Class<T> clazz) {
		ResultPage<T> result = new ResultPage<T>();
		result.bean = ResultBean.parseType(json,
				TypeToken.getParameterized(PageList.class, clazz).getType());
		return result;
	}

	public boolean isSuccess() {
		return bean.isSuccess();
	}

	public int getCode() {
		return bean.getCode();
	}

	public String getErrMsg() {
		return bean.getErrMsg();
	}

	public PageList<T> getData() {
		return bean.getData();
	}
}
