package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.BindCellPhoneHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;

/**
 * Protocol message read by BindCellPhoneHandler.
 */
public class BindCellPhoneBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mPhoneNumber;
	public String mInspectCode;
	public String mBusinessID;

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
			element.addField("PhoneNumber", mPhoneNumber);
			element.addField("InspectCode", mInspectCode);
			element.addField("BusinessID", mBusinessID);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public BindCellPhoneBean parse(String message) {
		return (BindCellPhoneBean) getParseResult(message, new BindCellPhoneHandler());
	}

	@Override
	public BindCellPhoneBean parse(String message, int encode) {
		return (BindCellPhoneBean) getParseResult(message, encode, new BindCellPhoneHandler());
	}
}
