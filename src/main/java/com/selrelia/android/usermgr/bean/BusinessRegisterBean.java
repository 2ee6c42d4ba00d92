package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.BusinessRegisterHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;

/**
 * Protocol message read by BusinessRegisterHandler.
 */
public class BusinessRegisterBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mBusinessID;
	public String mName;
	public String mIconUrl;
	public String mDescription;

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
			element.addField("BusinessID", mBusinessID);
			element.addField("Name", mName);
			element.addField("IconUrl", mIconUrl);
			element.addField("Description", mDescription);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public BusinessRegisterBean parse(String message) {
		return (BusinessRegisterBean) getParseResult(message, new BusinessRegisterHandler());
	}

	@Override
	public BusinessRegisterBean parse(String message, int encode) {
		return (BusinessRegisterBean) getParseResult(message, encode, new BusinessRegisterHandler());
	}
}
