/*
 * Holds one system message's id, body text and date text. PushReceiver creates one for each
 * incoming message and appends it to the current user's cached SysMessages.
 */
package com.velvara.kingdo.yw.bean;

/**
 * 系统消息
 */
public class SysMessage {

	private Integer id;
	private String content;
	private String msgDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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
