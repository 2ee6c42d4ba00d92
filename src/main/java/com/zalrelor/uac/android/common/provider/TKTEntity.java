package com.zalrelor.uac.android.common.provider;

/**
 * An access ticket of one service.
 */
public class TKTEntity {
	private final String tkt;
	private final long expireTime;

	public TKTEntity(String tkt, long expireTime) {
		this.tkt = tkt;
		this.expireTime = expireTime;
	}

	public String getTKT() {
		return tkt;
	}

	public long getExpireTime() {
		return expireTime;
	}
}
