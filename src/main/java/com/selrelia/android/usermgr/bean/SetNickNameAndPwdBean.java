package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.SetNickNameAndPwdHandler;
import java.io.Serializable;

/**
 * Protocol message read by SetNickNameAndPwdHandler.
 */
public class SetNickNameAndPwdBean extends Message implements MessageEx, Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mNickName;
	public String mPassWord;
	public String mAccount;
	public String mBusinessId;
	public String mPrivatePassword;
	public String mCompanyId;
	public String mCompanyName;
	public String mServerTime;
	public String mSession;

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
			element.addField("NickName", mNickName);
			element.addField("PassWord", mPassWord);
			element.addField("Account", mAccount);
			element.addField("BusinessId", mBusinessId);
			element.addField("PrivatePassword", mPrivatePassword);
			element.addField("CompanyId", mCompanyId);
			element.addField("CompanyName", mCompanyName);
			element.addField("ServerTime", mServerTime);
			element.addField("Session", mSession);
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + "<Body>\n" + element.writeToString() + "</Body>\n</Message>\n");
	}

	@Override
	public SetNickNameAndPwdBean parse(String message) {
		return (SetNickNameAndPwdBean) getParseResult(message, new SetNickNameAndPwdHandler());
	}

	@Override
	public SetNickNameAndPwdBean parse(String message, int encode) {
		return (SetNickNameAndPwdBean) getParseResult(message, encode, new SetNickNameAndPwdHandler());
	}
}
