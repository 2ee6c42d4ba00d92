package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UnBindCellPhoneHandler;
import java.io.Serializable;

/**
 * Protocol message read by UnBindCellPhoneHandler.
 */
public class UnbindCellPhoneBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mAccountName;
	public String mAccountType;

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
			element.addField("AccountName", mAccountName);
			element.addField("AccountType", mAccountType);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public UnbindCellPhoneBean parse(String message) {
		return (UnbindCellPhoneBean) getParseResult(message, new UnBindCellPhoneHandler());
	}

	@Override
	public UnbindCellPhoneBean parse(String message, int encode) {
		return (UnbindCellPhoneBean) getParseResult(message, encode, new UnBindCellPhoneHandler());
	}
}
