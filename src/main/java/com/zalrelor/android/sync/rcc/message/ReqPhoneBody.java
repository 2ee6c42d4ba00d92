/*
 * Holds a data id alongside the inherited command id and status, and renders all three as an XML
 * Body fragment with CRLF line ends, in that fixed order. A null value drops its element, and an
 * empty one becomes self-closing, e.g. an empty data id yields <DataId/>.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqPhoneBody extends BasicBody {
	private String mDataId = "";
	
	public ReqPhoneBody(String type, String CommandResult) {
		super(type, CommandResult);
	}	

	/**
	 * @return the mDataId
	 */
	public String getDataId() {
		return mDataId;
	}

	/**
	 * @param dataId the mDataId to set
	 */
	public void setDataId(String dataId) {
		this.mDataId = dataId;
	}	
	
	/**
	 * Values are inserted without XML escaping, so callers must pass text that is already valid
	 * element content.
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
		
		if (mDataId != null) {
			if ("".equals(mDataId)) {
				buf.append("<DataId/>\r\n");
			} else {
				buf.append("<DataId>").append(mDataId).append("</DataId>\r\n");
			}
		}
		
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}

}
