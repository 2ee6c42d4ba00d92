/*
 * Carries a share request (email, phone number and content) and the return code that answers it,
 * turning them into an XML message and back. getMessage builds a <Message> with a header only for
 * requests (encodeType 0) and a <Body> whose fields depend on encodeType, then hands the text to
 * the inherited encoder. parse runs the text through SendShareHandler via the inherited
 * getParseResult and casts the result to this class. The two getMessage overloads build the same
 * text and differ only in the final encoding.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.SendShareHandler;

import java.io.Serializable;

public class SendShareBean extends Message implements MessageEx,Serializable{

	private static final long serialVersionUID = 1L;

	public String mEmail;
	
	public String mPhoneNum;
	
	public String mContent;
	
	@Override
	public String getMessage(int encodeType) {
		Element element = new Element();
		StringBuffer sbBody = new StringBuffer();
		
		String header = "";
		
		// 0: request, 1: response
		if (encodeType == 0){
			// Responses get no header, so their message goes straight from <Message> to <Body>.
			header = getHeaderStr(encodeType);
		}
		
		try {
			sbBody.setLength(0);
			
			if (encodeType == 0){
				element.addField("Email", mEmail);
				element.addField("PhoneNum", mPhoneNum);
				element.addField("Content", mContent);
			}
			else if (encodeType == 1){
				element.addField("RtnCode", this.mRtnCode);
			}
			// For an encodeType other than 0 or 1 no field is added, yet the body wrapper is still
			// written and encoded.
			sbBody.append("<Body>\n" + element.writeToString()+ "</Body>\n");
		} catch (UserMgrException ex) {
			// A UserMgrException while adding or writing fields is only printed; the caller gets
			// null instead of an encoded string.
			ex.printStackTrace();
			return null;
		}
		
		return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}

	/**
	 * encoderStyle 0 selects enCode; any other value gives the gzip output that getMessage(int)
	 * always returns.
	 */
	public String getMessage(int encodeType, int encoderStyle) {
		Element element = new Element();
		StringBuffer sbBody = new StringBuffer();
		
		String header = "";
		
		if (encodeType == 0){
			header = getHeaderStr(encodeType);
		}
		
		try {
			sbBody.setLength(0);
			
			if (encodeType == 0){
				element.addField("Email", mEmail);
				element.addField("PhoneNum", mPhoneNum);
				element.addField("Content", mContent);
			}
			else if (encodeType == 1){
				element.addField("RtnCode", this.mRtnCode);
			}
			sbBody.append("<Body>\n" + element.writeToString()+ "</Body>\n");
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}
		// 0: plain encoding, otherwise gzip
		if (encoderStyle == 0){
			return enCode("<Message>\n" + header + sbBody.toString() + "</Message>\n");
		}else{
			return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
		}
	}
	
	@Override
	public SendShareBean parse(String message) {
		SendShareHandler handler = new SendShareHandler();
		// If getParseResult yields an object of another type, this cast throws ClassCastException.
		return (SendShareBean)getParseResult(message, handler);
	}

	@Override
	public SendShareBean parse(String message, int encoderStyle) {
		SendShareHandler handler = new SendShareHandler();
		SendShareBean bean = (SendShareBean)getParseResult(message, encoderStyle, handler);
		
		return bean;
	}

}
