/*
 * Wraps a ResultBean whose data is a List of the given element class, and forwards code, message
 * and data to it.
 */
package com.velvara.kingdo.yw.bean;

import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * data为列表的应答
 */
public class ResultList<T> {

	private ResultBean<List<T>> bean;

	public static <T> ResultList<T> parse(String json, Class<T> clazz) {
		ResultList<T> result = new ResultList<T>();
		// TypeToken builds List<clazz> at runtime, because a plain class literal cannot carry the
		// element type.
		result.bean = ResultBean.parseType(json,
				TypeToken.getParameterized(List.class, clazz).getType());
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

	public List<T> getData() {
		return bean.getData();
	}
}
