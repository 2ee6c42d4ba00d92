package com.zalrelor.android.recyclebin.contact;

import org.json.JSONException;

/**
 * A recycle-bin reply: its header (version, source, sence) and body status, message and strategy; parse fills them.
 */
public abstract class ResBean {
	private String version;
	private String source;
	private String sence;
	private String status;
	private String message;
	private String strategy;

	public abstract void parse(String msg) throws JSONException;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSence() {
		return sence;
	}

	public void setSence(String sence) {
		this.sence = sence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
}
