/*
 * Holds a pushed message: the target request id, the text, an optional handler that processes it
 * and the push time. A null request id means the message goes to every connection.
 */
package com.soltetor.core.plugin.webcomet;

import java.util.Date;

/**
 * 推送的消息
 * <br>requestId 为 null 时推送给所有连接
 */
public class AsyncMessage {

	/**
	 * 接收请求的id，null 表示广播
	 */
	private String requestId;

	/**
	 * 消息内容
	 */
	private String msg;

	/**
	 * 消息处理器，为 null 时直接输出 msg
	 */
	private IRecHandler recHandler;

	/**
	 * 推送时间
	 */
	private Date pushTime;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public IRecHandler getRecHandler() {
		return recHandler;
	}

	public void setRecHandler(IRecHandler recHandler) {
		this.recHandler = recHandler;
	}

	public Date getPushTime() {
		return pushTime;
	}

	public void setPushTime(Date pushTime) {
		this.pushTime = pushTime;
	}
}
