/*
 * Serializable bean for one push message: an id, a title, body text and date text. PushReceiver
 * fills one for each incoming push and appends it to the cached list.
 */
package com.velvara.kingdo.yw.bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

	/**
	 * A fixed value lets instances that were already serialized still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private String content;
	/**
	 * The date is kept exactly as the push extra delivered it, as text rather than a parsed Date.
	 */
	private String msgDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}
}
