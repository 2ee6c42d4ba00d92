package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.OrderAccountHandler;
import java.io.Serializable;

/**
 * Protocol message read by OrderAccountHandler.
 */
public class OrderAccountBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mOrderUserId;
	public String mOrderPassword;
	public String mOrderPrivatePassword;
	public String mOrderProtectedPassword;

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
			element.addField("OrderPassword", mOrderPassword);
			element.addField("OrderPrivatePassword", mOrderPrivatePassword);
			element.addField("OrderProtectedPassword", mOrderProtectedPassword);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public OrderAccountBean parse(String message) {
		return (OrderAccountBean) getParseResult(message, new OrderAccountHandler());
	}

	@Override
	public OrderAccountBean parse(String message, int encode) {
		return (OrderAccountBean) getParseResult(message, encode, new OrderAccountHandler());
	}
}
