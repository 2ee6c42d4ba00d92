package com.zalrelor.android.recyclebin.contact;

/**
 * The recycle-bin query request: the time range and the local ids (luid) already on the phone.
 */
public final class QueryReqBean extends ReqBean {
	private String range;
	private String luid;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getLuid() {
		return luid;
	}

	public void setLuid(String luid) {
		this.luid = luid;
	}
}
