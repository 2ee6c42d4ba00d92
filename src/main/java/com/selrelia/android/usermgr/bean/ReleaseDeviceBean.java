package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ReleaseDeviceHandler;
import java.io.Serializable;

/**
 * Protocol message read by ReleaseDeviceHandler.
 */
public class ReleaseDeviceBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mType;
	public String mIsClearUserdata;
	public String mDeviceId;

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
			element.addField("Type", mType);
			element.addField("IsClearUserdata", mIsClearUserdata);
			element.addField("DeviceId", mDeviceId);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public ReleaseDeviceBean parse(String message) {
		return (ReleaseDeviceBean) getParseResult(message, new ReleaseDeviceHandler());
	}

	@Override
	public ReleaseDeviceBean parse(String message, int encode) {
		return (ReleaseDeviceBean) getParseResult(message, encode, new ReleaseDeviceHandler());
	}
}
