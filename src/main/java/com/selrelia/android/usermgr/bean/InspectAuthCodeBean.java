package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.InspectAuthCodeHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;

/**
 * Protocol message read by InspectAuthCodeHandler.
 */
public class InspectAuthCodeBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mPassword;
	public String mAuthCode;

	/**
	 * type: 0 request (header and body), 1 response (body only).
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = type == 0 ? getHeaderStr(type) : "";
		try {
			if (type == 1) {
				element.addField("RtnCode", mRtnCode);
			}
			element.addField("UserId", mUserId);
			element.addField("Password", mPassword);
			element.addField("AuthCode", mAuthCode);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public InspectAuthCodeBean parse(String message) {
		return (InspectAuthCodeBean) getParseResult(message, new InspectAuthCodeHandler());
	}

	@Override
	public InspectAuthCodeBean parse(String message, int encode) {
		return (InspectAuthCodeBean) getParseResult(message, encode, new InspectAuthCodeHandler());
	}
}
