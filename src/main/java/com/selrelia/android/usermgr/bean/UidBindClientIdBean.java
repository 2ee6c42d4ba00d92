/*
 * Carries a request that ties a user id to a device, app and client id, plus the return code of
 * the response. getMessage writes the six request fields or only RtnCode depending on encodeType,
 * wraps them in <Body> and <Message> with a header for requests only, and encodes the text. parse
 * decodes a message through UidBindClientIdHandler and the inherited getParseResult and casts the
 * result to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UidBindClientIdHandler;

import java.io.Serializable;

public class UidBindClientIdBean extends Message implements MessageEx,Serializable{

	private static final long serialVersionUID = 1L;
	
	
	public String mUserId;
	public String mDeviceId;
	public String mDeviceType;
	public String mClientId;
	public String mType;
	public String mAppId;
	
	@Override
	public String getMessage(int encodeType) {
		Element element = new Element();
		StringBuffer sbBody = new StringBuffer();
		
		String header = "";
		
		// 0: request, 1: response
		if (encodeType == 0){
			header = getHeaderStr(encodeType);
		}
		try {
			sbBody.setLength(0);
			if (encodeType == 0){
				element.addField("UserID", mUserId);
				element.addField("DeviceID", mDeviceId);
				element.addField("Type", mType);
				element.addField("AppID", mAppId);
				// The XML tag for mDeviceType is DeviceNAME, so field name and tag do not match.
				element.addField("DeviceNAME", mDeviceType);
				element.addField("ClientId", mClientId);
				
			}
			else if (encodeType == 1){
				element.addField("RtnCode", this.mRtnCode);
			}
			sbBody.append("<Body>\n" + element.writeToString()+ "</Body>\n");
		} catch (UserMgrException ex) {
			// On UserMgrException the stack trace is printed and null is returned, so callers get
			// no encoded message.
			ex.printStackTrace();
			return null;
		}
		
		return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}

	/**
	 * Identical header and body to getMessage(int); the only difference is that encoderStyle 0
	 * uses enCode instead of gzip.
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
				element.addField("UserID", mUserId);
				element.addField("DeviceID", mDeviceId);
				element.addField("Type", mType);
				element.addField("AppID", mAppId);
				element.addField("DeviceNAME", mDeviceType);
				element.addField("ClientId", mClientId);
				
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
		if(encoderStyle == 0)
			return enCode("<Message>\n" + header + sbBody.toString() + "</Message>\n");
		else
			return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}
	
	@Override
	public UidBindClientIdBean parse(String message) {
		UidBindClientIdHandler handler = new UidBindClientIdHandler();
		// getParseResult's result is cast to UidBindClientIdBean; a result of another type throws
		// ClassCastException.
		return (UidBindClientIdBean)getParseResult(message, handler);
	}

	@Override
	public UidBindClientIdBean parse(String message, int encoderStyle) {
		UidBindClientIdHandler handler = new UidBindClientIdHandler();
		return (UidBindClientIdBean)getParseResult(message, encoderStyle,handler);
	}
	
}
