package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LoadCompanyUserInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Protocol message read by LoadCompanyUserInfoHandler.
 */
public class LoadCompanyUserInfoBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mIsReg;
	public String mFailRecord;
	public int mFailCount;
	public int mSuccessCount;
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
			element.addField("IsReg", mIsReg);
			element.addField("FailRecord", mFailRecord);
			element.addField("FailCount", String.valueOf(mFailCount));
			element.addField("SuccessCount", String.valueOf(mSuccessCount));
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public LoadCompanyUserInfoBean parse(String message) {
		return (LoadCompanyUserInfoBean) getParseResult(message, new LoadCompanyUserInfoHandler());
	}

	@Override
	public LoadCompanyUserInfoBean parse(String message, int encode) {
		return (LoadCompanyUserInfoBean) getParseResult(message, encode, new LoadCompanyUserInfoHandler());
	}
}
