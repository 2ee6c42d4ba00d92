/*
 * Holds a settings response: header fields, command id, status, a content string and a growing
 * list of numbers. addItem appends to that list and getNumber returns it, so entries collect in
 * arrival order on one instance.
 */
package com.zalrelor.android.sync.rcc.message;

import java.util.ArrayList;
import java.util.List;

public class ResSettingMessage implements Header, Body {
	private String mProtocolVersion = "";
	private String mOperationType = "";
	private String mProtocolCode = "";
	private String mCommandId = "";
	private String mStatus = "";
	private String mContent = "";
	/**
	 * Created with capacity 0; the backing array grows on the first add.
	 */
	private List<String> mNumbers = new ArrayList<String>(0);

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

	/**
	 * Appends as given, so duplicates and null are kept in order.
	 */
	public void addItem(String item) {
		mNumbers.add(item);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it affect this message.
	 */
	public List<String> getNumber() {
		return mNumbers;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

}
