/*
 * Builds the Body fragment for a switch reply as CommandId, Status, then the switch status, with
 * CRLF line ends. Each element is skipped when its value is null, self-closing when empty and
 * wrapped otherwise.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqPhoneSwitchBody extends BasicBody {
	/**
	 * Serialized under the LockStatus tag, not SwitchStatus; a value of 1 becomes
	 * <LockStatus>1</LockStatus>, and the empty default becomes <LockStatus/>.
	 */
	private String mSwitchStatus = "";
	
	public ReqPhoneSwitchBody(String type, String CommandResult) {
		super(type, CommandResult);
	}

	/**
	 * @return the mSwitchStatus
	 */
	public String getSwitchStatus() {
		return mSwitchStatus;
	}

	/**
	 * @param SwitchStatus the mSwitchStatus to set
	 */
	public void setSwitchStatus(String SwitchStatus) {
		this.mSwitchStatus = SwitchStatus;
	}
	
	/**
	 * The three elements always appear in this order, and the values are written unescaped.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		
		buf.append("<Body>\r\n");

		String commandId = getCommandId();
		if (commandId != null) {
			if ("".equals(commandId)) {
				buf.append("<CommandId/>\r\n");
			} else {
				buf.append("<CommandId>").append(commandId).append("</CommandId>\r\n");
			}
		}
		
		String status = getStatus();
		if (status != null) {
			if ("".equals(status)) {
				buf.append("<Status/>\r\n");
			} else {
				buf.append("<Status>").append(status).append("</Status>\r\n");
			}
		}
		
		if (mSwitchStatus != null) {
			if ("".equals(mSwitchStatus)) {
				buf.append("<LockStatus/>\r\n");
			} else {
				buf.append("<LockStatus>").append(mSwitchStatus).append("</LockStatus>\r\n");
			}
		}
		
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}
}
