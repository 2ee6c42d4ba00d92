/*
 * Carries a verification result and serializes it after CommandId and Status as an XML Body
 * fragment with CRLF line ends. A null value drops the element, and an empty one writes a
 * self-closing tag.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqVertifyGuardBody extends BasicBody {
	/**
	 * Set through setVertifyRst, read through getGuardSetting, and emitted under the VerifyRes
	 * tag; the empty default yields <VerifyRes/>.
	 */
	private String mVertifyGuardRst = "";
	public ReqVertifyGuardBody(String type, String CommandResult) {
		super(type, CommandResult);
	}
	
	public void setVertifyRst(String vertiryGuardRst) {
		this.mVertifyGuardRst = vertiryGuardRst;
	}
	
	public String getGuardSetting() {
		return mVertifyGuardRst;
	}
	
	/**
	 * Values are appended unescaped, in the fixed order CommandId, Status, VerifyRes.
	 */
	public String toString(){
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
		
		if (mVertifyGuardRst != null) {
			if ("".equals(mVertifyGuardRst)) {
				buf.append("<VerifyRes/>\r\n");
			} else {
				buf.append("<VerifyRes>").append(mVertifyGuardRst).append("</VerifyRes>\r\n");
			}
		}
		
		buf.append("</Body>\r\n");
		
		return buf.toString();
	}
}
