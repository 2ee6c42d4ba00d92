/*
 * Builds and reads the message that links a user ID to a third-party account. A request (flag 0)
 * carries the header string and the user ID, third-party type, user name, ID, password and handle
 * type. A response (flag 1) carries only RtnCode. Both getMessage overloads nest these fields in
 * Body and Message elements. The one-argument form always finishes with enCodeGzip, and the
 * two-argument form finishes with enCode when code is 0. parse runs the text through
 * getParseResult with a new RelateSNSAccountHandler and casts the result.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RelateSNSAccountHandler;

import java.io.Serializable;

public class RelateSNSAccountBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;

	public String mThirdPartyType; // 第三方账号类型
	public String mThirdPartyUserName; // 第三方用户名
	public String mThirdPartyID; // 第三方ID
	public String mThirdPartyPassword; // 第三方帐号密码
	public String mUserId; // 用户ID
	public String mHandleType; // 操作类型

	@Override
	public String getMessage(int iRequestFlag) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			// 0 为请求，1 为响应
			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			// Flags other than 0 and 1 add no fields and leave headerStr empty. The result is a
			// Message holding only a Body around the unfilled header Element.
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				header.addField("ThirdPartyType", mThirdPartyType);
				header.addField("ThirdPartyUserName", mThirdPartyUserName);
				header.addField("ThirdPartyID", mThirdPartyID);
				header.addField("ThirdPartyPassword", mThirdPartyPassword);
				header.addField("HandleType", mHandleType);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			// A UserMgrException raised while building makes the method return null instead of
			// encoding partial text.
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");

	}
	
	public String getMessage(int iRequestFlag,int code){
		Element header = new Element();
		String headerStr;
		String bodyStr;
		try {

			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			} else {
				headerStr = "";
			}
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				header.addField("ThirdPartyType", mThirdPartyType);
				header.addField("ThirdPartyUserName", mThirdPartyUserName);
				header.addField("ThirdPartyID", mThirdPartyID);
				header.addField("ThirdPartyPassword", mThirdPartyPassword);
				header.addField("HandleType", mHandleType);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
    	// Only code 0 takes enCode. For example, code 2 falls through to enCodeGzip.
    	if (code == 0) {
    		return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
    	} else {
    		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n"); 
    	}
	}

	@Override
	public RelateSNSAccountBean parse(String strMessage) {
		RelateSNSAccountHandler handler = new RelateSNSAccountHandler();
		return (RelateSNSAccountBean) getParseResult(
				strMessage, handler);
	}

	@Override
	public RelateSNSAccountBean parse(String strMessage,int code) {
		RelateSNSAccountHandler handler = new RelateSNSAccountHandler();
		// The code value is passed straight through to getParseResult together with a fresh
		// handler.
		return (RelateSNSAccountBean) getParseResult(strMessage,code, handler);
	}

}
