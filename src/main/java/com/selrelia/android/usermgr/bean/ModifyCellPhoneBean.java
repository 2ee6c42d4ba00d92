package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ModifyCellPhoneHandler;
import java.io.Serializable;

/**
 * Protocol message read by ModifyCellPhoneHandler.
 */
public class ModifyCellPhoneBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mOldPhoneNumber;
	public String mNewPhoneNumber;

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
			element.addField("OldPhoneNumber", mOldPhoneNumber);
			element.addField("NewPhoneNumber", mNewPhoneNumber);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public ModifyCellPhoneBean parse(String message) {
		return (ModifyCellPhoneBean) getParseResult(message, new ModifyCellPhoneHandler());
	}

	@Override
	public ModifyCellPhoneBean parse(String message, int encode) {
		return (ModifyCellPhoneBean) getParseResult(message, encode, new ModifyCellPhoneHandler());
	}
}
