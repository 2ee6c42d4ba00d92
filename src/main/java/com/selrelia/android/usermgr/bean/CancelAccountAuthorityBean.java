package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.CancelAccountAuthorityHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;

/**
 * Protocol message read by CancelAccountAuthorityHandler.
 */
public class CancelAccountAuthorityBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mOrderUserId;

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
			element.addField("OrderUserId", mOrderUserId);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public CancelAccountAuthorityBean parse(String message) {
		return (CancelAccountAuthorityBean) getParseResult(message, new CancelAccountAuthorityHandler());
	}

	@Override
	public CancelAccountAuthorityBean parse(String message, int encode) {
		return (CancelAccountAuthorityBean) getParseResult(message, encode, new CancelAccountAuthorityHandler());
	}
}
