package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UpdateUserInfoHandler;
import java.io.Serializable;

/**
 * Protocol message read by UpdateUserInfoHandler.
 */
public class UpdateUserInfoBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mType;
	public String mValue;
	public String mBusinessId;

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
			element.addField("Type", mType);
			element.addField("Value", mValue);
			element.addField("BusinessId", mBusinessId);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public UpdateUserInfoBean parse(String message) {
		return (UpdateUserInfoBean) getParseResult(message, new UpdateUserInfoHandler());
	}

	@Override
	public UpdateUserInfoBean parse(String message, int encode) {
		return (UpdateUserInfoBean) getParseResult(message, encode, new UpdateUserInfoHandler());
	}
}
