package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.OrderPowerHandler;
import java.io.Serializable;

/**
 * Protocol message read by OrderPowerHandler.
 */
public class OrderPowerBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mOrderUserId;
	public String mOrderType;
	public String mFunctionID;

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
			element.addField("OrderType", mOrderType);
			element.addField("FunctionID", mFunctionID);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public OrderPowerBean parse(String message) {
		return (OrderPowerBean) getParseResult(message, new OrderPowerHandler());
	}

	@Override
	public OrderPowerBean parse(String message, int encode) {
		return (OrderPowerBean) getParseResult(message, encode, new OrderPowerHandler());
	}
}
