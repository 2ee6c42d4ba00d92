/*
 * Recovery request fields added to ReqBean; Formatter.formatRecoveryReqMsg writes them under the
 * acceptType and except keys.
 */
package com.zalrelor.android.recycled.contact;

/**
 * 恢复请求对象
 * 
 */
public final class RecoveryReqBean extends ReqBean {
	private String acceptType;
	private String except;
	public String getAcceptType() {
	    return acceptType;
	}
	public void setAcceptType(String acceptType) {
	    this.acceptType = acceptType;
	}
	public String getExcept() {
	    return except;
	}
	public void setExcept(String except) {
	    this.except = except;
	}
	
}
