/*
 * Plain holder for a generic response, implementing both Header and Body, so one object carries
 * the protocol header fields, command id, status and a free-text content string. All six fields
 * start empty, and reset returns them to that state so the instance can be refilled for another
 * response.
 */
package com.zalrelor.android.sync.rcc.message;

public class ResCommonMessage implements Header, Body {
	private String mProtocolVersion = "";
	private String mOperationType = "";
	private String mProtocolCode = "";
	private String mCommandId = "";
	private String mStatus = "";
	private String mContent = "";

	@Override
	public String getProtocolVersion() {
		return mProtocolVersion;
	}

	@Override
	public void setProtocolVersion(String protocolVersion) {
		this.mProtocolVersion = protocolVersion;
	}

	@Override
	public String getOperationType() {
		return mOperationType;
	}

	@Override
	public void setOperationType(String operationType) {
		this.mOperationType = operationType;
	}

	@Override
	public String getProtocolCode() {
		return mProtocolCode;
	}

	@Override
	public void setProtocolCode(String protocolCode) {
		this.mProtocolCode = protocolCode;
	}

	@Override
	public String getCommandId() {
		return mCommandId;
	}

	@Override
	public void setCommandId(String commandId) {
		this.mCommandId = commandId;
	}

	@Override
	public String getStatus() {
		return mStatus;
	}

	@Override
	public void setStatus(String status) {
		this.mStatus = status;
	}

	/**
	 * @return the mContent
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * @param content the mContent to set
	 */
	public void setContent(String content) {
		this.mContent = content;
	}
	
	/**
	 * Clears every field, including status and content, back to the empty string used at
	 * construction.
	 */
	public void reset(){
		mProtocolVersion = "";
		mOperationType = "";
		mProtocolCode = "";
		mCommandId = "";
		mContent = "";
		mStatus = "";
	}
	
	/**
	 * Pairs are concatenated with no separator, so version 1.0 and type 2 print as
	 * mProtocolVersion : 1.0mOperationType : 2 and so on through mContent.
	 */
	public String toString(){
		return  "mProtocolVersion : " + mProtocolVersion + 
				"mOperationType : " + mOperationType + 
				"mProtocolCode : " + mProtocolCode + 
				"mCommandId : " + mCommandId + 
				"mStatus : " + mStatus + 
				"mContent : " + mContent;
	}

}
