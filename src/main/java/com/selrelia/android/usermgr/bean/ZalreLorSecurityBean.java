package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ZalreLorSecurityHandler;
import java.io.Serializable;

/**
 * Protocol message read by ZalreLorSecurityHandler.
 */
public class ZalreLorSecurityBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserEmail;
	public String mEmailContent;
	public String mSubject;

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
			element.addField("UserEmail", mUserEmail);
			element.addField("EmailContent", mEmailContent);
			element.addField("Subject", mSubject);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public ZalreLorSecurityBean parse(String message) {
		return (ZalreLorSecurityBean) getParseResult(message, new ZalreLorSecurityHandler());
	}

	@Override
	public ZalreLorSecurityBean parse(String message, int encode) {
		return (ZalreLorSecurityBean) getParseResult(message, encode, new ZalreLorSecurityHandler());
	}
}
