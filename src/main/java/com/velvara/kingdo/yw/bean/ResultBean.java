/*
 * Turns the server's JSON reply envelope into an int code, an optional error message and typed
 * data. Both public parse overloads and the package-level parseType share one path, which
 * ResultList and ResultPage reuse by passing a parameterized List or PageList type.
 */
package com.velvara.kingdo.yw.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvara.kingdo.yw.common.GsonTool;

import java.lang.reflect.Type;

/**
 * 服务器应答：{"code":0,"errMsg":"...","data":...}，code为0表示成功，1000表示会话失效
 */
public class ResultBean<T> {

	public static final int SUCCESS = 0;
	public static final int SESSION_INVALID = 1000;

	private int code;
	private String errMsg;
	private T data;

	/**
	 * This overload passes a null type, so data is never parsed and getData always returns null.
	 */
	public static ResultBean parse(String json) {
		return parseType(json, null);
	}

	@SuppressWarnings("unchecked")
	public static <T> ResultBean<T> parse(String json, Class<T> clazz) {
		return parseType(json, clazz);
	}

	/** 解析应答，data按type转换；type为空时不解析data */
	@SuppressWarnings("unchecked")
	static <T> ResultBean<T> parseType(String json, Type type) {
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		ResultBean<T> bean = new ResultBean<T>();
		// The code field is required: if it is absent, obj.get returns null and getAsInt throws
		// NullPointerException; a body that is not a JSON object already throws at
		// getAsJsonObject.
		bean.code = obj.get("code").getAsInt();
		JsonElement msg = obj.get("errMsg");
		bean.errMsg = msg == null || msg.isJsonNull() ? null : msg.getAsString();
		JsonElement data = obj.get("data");
		// Data is written back to a string and parsed again by GsonTool with the requested type;
		// missing data, JSON null data or a null type all leave data null.
		if (type != null && data != null && !data.isJsonNull()) {
			bean.data = (T) GsonTool.parse(data.toString(), type);
		}
		return bean;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public T getData() {
		return data;
	}
}
