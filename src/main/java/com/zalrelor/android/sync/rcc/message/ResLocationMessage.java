/*
 * Holds a parsed location response: header fields, command id and status, plus a list of command
 * items and an optional configuration. Item and Configure are non-static inner classes, so they
 * are created through an existing message, e.g. msg.new Item(). Callers then add items to the list
 * returned by getDatas and attach a Configure with setConfigure.
 */
package com.zalrelor.android.sync.rcc.message;

import java.util.ArrayList;
import java.util.List;

public class ResLocationMessage implements Header, Body {
	private String mProtocolVersion = "";
	private String mOperationType = "";
	private String mProtocolCode = "";
	private String mCommandId = "";
	private String mStatus = "";
	/**
	 * Starts as an empty ArrayList, so getDatas never returns null unless setDatas is passed null.
	 */
	private List<Item> mDatas = new ArrayList<Item>();
	private Configure mConfigure;

	public String getCommandId() {
		return mCommandId;
	}

	public void setCommandId(String commandId) {
		this.mCommandId = commandId;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public String getProtocolVersion() {
		return mProtocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.mProtocolVersion = protocolVersion;
	}

	public String getProtocolCode() {
		return mProtocolCode;
	}

	public void setProtocolCode(String protocolCode) {
		this.mProtocolCode = protocolCode;
	}

	public String getOperationType() {
		return mOperationType;
	}

	public void setOperationType(String operationType) {
		this.mOperationType = operationType;
	}

	public List<Item> getDatas() {
		return mDatas;
	}

	/**
	 * Replaces the list reference rather than copying entries, so later changes to the caller's
	 * list show up here.
	 */
	public void setDatas(List<Item> datas) {
		this.mDatas = datas;
	}

	/**
	 * One entry per command, with id, type, data id and priority stored as strings that all
	 * default to empty.
	 */
	public class Item {
		private String mCommandId = "";
		private String mCommandType = "";
		private String mDataId = "";
		private String mPriorty = "";

		public String getPriorty() {
			return mPriorty;
		}

		public void setPriorty(String mPriorty) {
			this.mPriorty = mPriorty;
		}

		public String getCommandId() {
			return mCommandId;
		}

		public void setCommandId(String commandId) {
			this.mCommandId = commandId;
		}

		public String getCommandType() {
			return mCommandType;
		}

		public void setCommandType(String commandType) {
			this.mCommandType = commandType;
		}

		public String getDataId() {
			return mDataId;
		}

		public void setDataId(String dataId) {
			this.mDataId = dataId;
		}

	}

	public Configure getConfigure() {
		return mConfigure;
	}

	public void setConfigure(Configure configure) {
		this.mConfigure = configure;
	}
	
	/**
	 * Stays null on the message until setConfigure is called; the upload time inside defaults to
	 * empty.
	 */
	public class Configure {
		private String mUplodTime = "";

		public String getUplodTime() {
			return mUplodTime;
		}

		public void setUplodTime(String uplodTime) {
			this.mUplodTime = uplodTime;
		}
	}

}
