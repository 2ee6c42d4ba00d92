package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.InspectAuthCodeCellHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;

/**
 * Protocol message read by InspectAuthCodeCellHandler.
 */
public class InspectAuthCodeCellBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mAuthCode;
	public String mType;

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
			element.addField("AuthCode", mAuthCode);
			element.addField("Type", mType);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public InspectAuthCodeCellBean parse(String message) {
		return (InspectAuthCodeCellBean) getParseResult(message, new InspectAuthCodeCellHandler());
	}

	@Override
	public InspectAuthCodeCellBean parse(String message, int encode) {
		return (InspectAuthCodeCellBean) getParseResult(message, encode, new InspectAuthCodeCellHandler());
	}
}
