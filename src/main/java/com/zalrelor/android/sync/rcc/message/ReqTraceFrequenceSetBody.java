/*
 * Carries a trace frequency value and serializes it after CommandId and Status as an XML Body
 * fragment with CRLF line ends. Each value is omitted when null, self-closing when empty and
 * wrapped otherwise.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqTraceFrequenceSetBody extends BasicBody {
	/**
	 * Kept as a string and written unparsed under the Interval tag, so any format, such as 30,
	 * passes straight through as <Interval>30</Interval>.
	 */
	private String mTraceFrequence = "";
	
	public ReqTraceFrequenceSetBody(String type, String CommandResult) {
		super(type, CommandResult);
	}

	/**
	 * @return the mTraceFrequence
	 */
	public String getTraceFrequence() {
		return mTraceFrequence;
	}

	/**
	 * @param TraceFrequence the mTraceFrequence to set
	 */
	public void setTraceFrequence(String TraceFrequence) {
		this.mTraceFrequence = TraceFrequence;
	}
	
	/**
	 * Element order is fixed: CommandId, Status, Interval.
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
		
		if (mTraceFrequence != null) {
			if ("".equals(mTraceFrequence)) {
				buf.append("<Interval/>\r\n");
			} else {
				buf.append("<Interval>").append(mTraceFrequence).append("</Interval>\r\n");
			}
		}
		
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}
}
