package com.zalrelor.android.recyclebin.contact;

/**
 * Fields shared by the recycle-bin requests (query and recovery): how and what to select, and the private mode.
 */
public class ReqBean {
	private String strategy;
	private String condition;
	private String privateMode;

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getPrivateMode() {
		return privateMode;
	}

	public void setPrivateMode(String privateMode) {
		this.privateMode = privateMode;
	}
}
