package com.selsanor.common.bean;

/**
 * 推送消息
 *
 */
public class PushBean {

	/** 消息类型 */
	private int type;

	/** 消息内容 */
	private String body;

	/** 附加信息 */
	private String extra;

	/** 发送时间 */
	private long time;

	/** 消息id，回执时使用 */
	private int id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
