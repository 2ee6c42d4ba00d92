/*
 * Carries a tracking status and serializes it after CommandId and Status as an XML Body fragment
 * with CRLF line ends. A null value drops the element, and an empty one becomes self-closing.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqTraceStatusBody extends BasicBody {
	/**
	 * Read back through getSwitchStatus and set through setTraceLocationStatus; toString writes it
	 * under the TrackStatus tag, e.g. <TrackStatus>1</TrackStatus>, or <TrackStatus/> while empty.
	 */
	private String mTraceLocationStatus = "";
	
	public ReqTraceStatusBody(String type, String CommandResult) {
		super(type, CommandResult);
	}

	/**
	 * @return the mTraceLocationStatus
	 */
	public String getSwitchStatus() {
		return mTraceLocationStatus;
	}

	/**
	 * @param traceStatus the mTraceLocationStatus to set
	 */
	public void setTraceLocationStatus(String traceStatus) {
		this.mTraceLocationStatus = traceStatus;
	}
	
	/**
	 * The elements always appear in the order CommandId, Status, TrackStatus, with values written
	 * unescaped.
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
		
		if (mTraceLocationStatus != null) {
			if ("".equals(mTraceLocationStatus)) {
				buf.append("<TrackStatus/>\r\n");
			} else {
				buf.append("<TrackStatus>").append(mTraceLocationStatus).append("</TrackStatus>\r\n");
			}
		}
		
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}
}
