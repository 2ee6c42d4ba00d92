/*
 * Builds and reads the message that sends a device ESN and phone number. A request (flag 0)
 * carries the header string plus the Esn and PhoneNum fields. A response (flag 1) carries only
 * RtnCode. Both getMessage overloads wrap the header Element in Body and Message elements. The
 * one-argument form always ends in enCodeGzip, and the two-argument form ends in enCode when code
 * is 0. parse gives getParseResult the text and a new SendCurrentOneKeyInfoHandler and casts the
 * result.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.SendCurrentOneKeyInfoHandler;

import java.io.Serializable;

public class SendCurrentOneKeyInfoBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	public String mEsn; // 设备ESN
	public String mPhonenum; // 手机号码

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
				header.addField("Esn", mEsn);
				// mPhonenum is written under the tag PhoneNum.
				header.addField("PhoneNum", mPhonenum);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			// Any UserMgrException raised while building makes the method return null.
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");

	}
	
	public String getMessage(int iRequestFlag, int code) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			if (iRequestFlag == 0) {
				header.addField("Esn", mEsn);
				header.addField("PhoneNum", mPhonenum);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}

		// Code 0 selects enCode; any other value selects enCodeGzip.
		if (code == 0) {
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}

	}

	@Override
	public SendCurrentOneKeyInfoBean parse(String strMessage) {
		SendCurrentOneKeyInfoHandler handler = new SendCurrentOneKeyInfoHandler();
		return (SendCurrentOneKeyInfoBean) getParseResult(strMessage, handler);
	}

	@Override
	public SendCurrentOneKeyInfoBean parse(String strMessage, int code) {
		SendCurrentOneKeyInfoHandler handler = new SendCurrentOneKeyInfoHandler();
		return (SendCurrentOneKeyInfoBean) getParseResult(strMessage, code, handler);
	}

}
