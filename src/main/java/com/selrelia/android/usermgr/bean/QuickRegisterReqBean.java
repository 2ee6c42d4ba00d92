/*
 * Serializes a quick-register exchange to encoded XML and parses replies back into this bean.
 * getMessage puts the header and a BusinessID-only body in a request, and UserID, NickName,
 * Password and the return code in a response. It then encodes the text with methods inherited from
 * Message, and parse delegates to getParseResult with a QuickRegisterHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QuickRegisterHandler;

import java.io.Serializable;

public class QuickRegisterReqBean extends Message implements MessageEx,Serializable {

	private static final long serialVersionUID = 1L;
	public String mUserId;
	public String mNickName;
	public String mPassword;
	public String mBusinessID;

	public QuickRegisterReqBean() {

	}

	/**
	 * Returns null after printing the stack trace if a field fails to serialize; a flag other than
	 * 0 or 1 leaves the element without fields but still writes the Body tags.
	 */
	@Override
	public String getMessage(int iFlag) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";

		// 0 = request, 1 = response
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			if (0 == iFlag) {
				 element.addField("BusinessID", mBusinessID);
			} else if (1 == iFlag) {
				// Response fields are read from this bean, so the caller must fill them before
				// serializing a response.
				element.addField("UserID", mUserId);
				element.addField("NickName", mNickName);
				element.addField("Password", mPassword);
				element.addField("RtnCode", mRtnCode);
			}
			subBodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+"</Message>\n";
		// Always gzip, so this matches getMessage(iFlag, 1).
		return enCodeGzip(bodyStr);
	}
	
	/**
	 * Builds the same body as getMessage(int); encodeMode only picks the encoder.
	 */
	public String getMessage(int iFlag, int encodeMode) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";

		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		
		try {
			if (0 == iFlag) {
				 element.addField("BusinessID", mBusinessID);
			} else if (1 == iFlag) {
				element.addField("UserID", mUserId);
				element.addField("NickName", mNickName);
				element.addField("Password", mPassword);
				element.addField("RtnCode", mRtnCode);
			}
			subBodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+"</Message>\n";
		
		String result = null;
		// encodeMode 0 uses enCode, anything else gzip
		if (encodeMode == 0) {
			result = enCode(bodyStr);
		} else {
			result = enCodeGzip(bodyStr);
		}
		return result;
	}
	
	/**
	 * The cast throws ClassCastException if getParseResult returns another type.
	 */
	@Override
	public QuickRegisterReqBean parse(String sXml) {
		return (QuickRegisterReqBean) getParseResult(sXml,
				new QuickRegisterHandler());
	}
	
	@Override
	public QuickRegisterReqBean parse(String sXml, int encodeMode) {
		return (QuickRegisterReqBean) getParseResult(sXml, encodeMode,
				new QuickRegisterHandler());
	}
}
