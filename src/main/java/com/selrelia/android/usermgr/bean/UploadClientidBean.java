/*
 * Carries an upload of a client id for a user and app, and the return code that answers it. For
 * encodeType 0 getMessage writes ClientID, UserID and AppID after the header; for 1 it writes only
 * RtnCode and no header. The text is wrapped in <Body> and <Message> and passed to the inherited
 * encoder, while parse goes through UploadClientidBeanHandler and casts the result to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UploadClientidBeanHandler;

import java.io.Serializable;

public class UploadClientidBean extends Message implements MessageEx,Serializable{

	private static final long serialVersionUID = 1L;
	
	
	public String mClientId;
	public String mUserId;
	public String mAppid;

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
				element.addField("ClientID", mClientId);
				element.addField("UserID", mUserId);
				element.addField("AppID", mAppid);
				
			}
			else if (encodeType == 1){
				element.addField("RtnCode", this.mRtnCode);
			}
			// An encodeType other than 0 or 1 adds no fields and no header but still yields an
			// encoded message.
			sbBody.append("<Body>\n" + element.writeToString()+ "</Body>\n");
		} catch (UserMgrException ex) {
			// null, not an exception, tells the caller that building the message failed.
			ex.printStackTrace();
			return null;
		}
		
		return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}

	/**
	 * Only the final encoding differs from getMessage(int): encoderStyle 0 selects enCode, any
	 * other value gzip.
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
				element.addField("ClientID", mClientId);
				element.addField("UserID", mUserId);
				element.addField("AppID", mAppid);
				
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
		if(encoderStyle == 0 )
			return enCode("<Message>\n" + header + sbBody.toString() + "</Message>\n");
		else
			return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}
	
	@Override
	public UploadClientidBean parse(String message) {
		UploadClientidBeanHandler handler = new UploadClientidBeanHandler();
		return (UploadClientidBean)getParseResult(message, handler);
	}

	@Override
	public UploadClientidBean parse(String message, int encoderStyle) {
		UploadClientidBeanHandler handler = new UploadClientidBeanHandler();
		// The cast throws ClassCastException if getParseResult returns another type.
		return (UploadClientidBean)getParseResult(message, encoderStyle,handler);
	}
}
