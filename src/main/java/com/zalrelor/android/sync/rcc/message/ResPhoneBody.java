/*
 * Holds a phone response's header fields, command id and status, each defaulting to an empty
 * string. It also has a content string and a list of Item entries, each wrapping one phone number.
 */
package com.zalrelor.android.sync.rcc.message;

import java.util.ArrayList;
import java.util.List;

public class ResPhoneBody implements Header, Body {
	private String mProtocolVersion = "";
	private String mOperationType = "";
	private String mProtocolCode = "";
	private String mCommandId = "";
	private String mStatus = "";
	private String mContent = "";
	/**
	 * Package-private and initialized empty; its element type is a private inner class, so code
	 * outside ResPhoneBody cannot name Item or create entries.
	 */
	List<Item>data = new ArrayList<Item>();

	@Override
	public String getProtocolVersion() {
		return mProtocolVersion;
	}

	@Override
	public void setProtocolVersion(String protocolVersion) {
		this.mProtocolVersion = protocolVersion;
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
	public String getOperationType() {
		return mOperationType;
	}

	@Override
	public void setOperationType(String operationType) {
		this.mOperationType = operationType;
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
	 * Non-static private inner class, so an instance needs an enclosing ResPhoneBody; the phone
	 * number starts null.
	 */
	private class Item{
		private String phoneNumber; 
		public String getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}

}
