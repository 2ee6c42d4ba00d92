/*
 * Builds and reads the message for submitting an auth code. A request (flag 0) carries the header
 * string plus user ID, auth code and activate type. A response (flag 1) carries RtnCode, company
 * ID and company name. Both getMessage overloads wrap the header Element in Body and Message
 * elements. The one-argument form always ends in enCodeGzip, and the two-argument form ends in
 * enCode only when code is 0. parse gives getParseResult the text and a new SendAuthCodeHandler
 * and casts the result.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.SendAuthCodeHandler;

import java.io.Serializable;

public class SendAuthCodeBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mUserId; // 用户登录邮箱或ID
	public String mAuthCode; // 验证码
	/**
	 * The company ID and name are written only in responses, never in requests.
	 */
	public String mCompanyId; // 公司ID
	public String mCompanyName; // 公司名称
	public String mActiveType; // 激活类型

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
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				header.addField("AuthCode", mAuthCode);
				// mActiveType is written under the tag ActivateType.
				header.addField("ActivateType", mActiveType);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
				header.addField("CompanyId", mCompanyId);
				header.addField("CompanyName", mCompanyName);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			// Any UserMgrException aborts building and returns null.
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");

	}
	
	public String getMessage(int iRequestFlag,int code) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				header.addField("AuthCode", mAuthCode);
				header.addField("ActivateType", mActiveType);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
				header.addField("CompanyId", mCompanyId);
				header.addField("CompanyName", mCompanyName);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// Code 0 gives enCode; every other value gives enCodeGzip.
		if (code == 0) {
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}

	}

	@Override
	public SendAuthCodeBean parse(String strMessage) {
		SendAuthCodeHandler handler = new SendAuthCodeHandler();
		return (SendAuthCodeBean) getParseResult(strMessage,
				handler);
	}

	@Override
	public SendAuthCodeBean parse(String strMessage,int code) {
		SendAuthCodeHandler handler = new SendAuthCodeHandler();
		// The cast throws ClassCastException if the parsed object has another type; a null result
		// passes through as null.
		return (SendAuthCodeBean) getParseResult(strMessage,code,handler);
	}

}
