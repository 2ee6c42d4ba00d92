package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AlterCompanyUserInfoHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Protocol message read by AlterCompanyUserInfoHandler.
 */
public class AlterCompanyUserInfoBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mDeleteID;
	public String mType;
	public ArrayList<UserInfoBean> mUsers = new ArrayList<>();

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
			element.addField("DeleteID", mDeleteID);
			element.addField("Type", mType);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public AlterCompanyUserInfoBean parse(String message) {
		return (AlterCompanyUserInfoBean) getParseResult(message, new AlterCompanyUserInfoHandler());
	}

	@Override
	public AlterCompanyUserInfoBean parse(String message, int encode) {
		return (AlterCompanyUserInfoBean) getParseResult(message, encode, new AlterCompanyUserInfoHandler());
	}
}
