/*
 * Builds and reads a message whose request carries a user ID, country code and business ID, and
 * whose response carries only RtnCode. Both getMessage overloads put the header string (for
 * requests only) and a Body holding one Element inside a Message element. The one-argument form
 * always ends in enCodeGzip, and the two-argument form ends in enCode when code is 0. parse gives
 * getParseResult the text and a new RegisterAuthCodeCellHandler and casts the result to this
 * class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RegisterAuthCodeCellHandler;

import java.io.Serializable;

public class RegisterAuthCodeCellBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mUserId; // 用户登录邮箱或ID
	public String mCountryCode; // 国家码
	public String mBusinessID; // 业务ID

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
			// Only flags 0 and 1 add fields. Any other flag leaves an empty header Element in the
			// Body and keeps headerStr empty.
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				header.addField("CountryCode", mCountryCode);
				header.addField("BusinessID", mBusinessID);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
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
				header.addField("CountryCode", mCountryCode);
				header.addField("BusinessID", mBusinessID);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}

		// Any nonzero code, such as 1 or -1, falls to enCodeGzip.
		if (code == 0) {
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}

	}

	@Override
	public RegisterAuthCodeCellBean parse(String strMessage) {
		RegisterAuthCodeCellHandler handler = new RegisterAuthCodeCellHandler();
		// The cast throws ClassCastException if getParseResult returns an object of another type;
		// a null result passes through as null.
		return (RegisterAuthCodeCellBean) getParseResult(
				strMessage, handler);
	}

	@Override
	public RegisterAuthCodeCellBean parse(String strMessage,int code) {
		RegisterAuthCodeCellHandler handler = new RegisterAuthCodeCellHandler();
		return (RegisterAuthCodeCellBean) getParseResult(
				strMessage, code,handler);
	}

}
