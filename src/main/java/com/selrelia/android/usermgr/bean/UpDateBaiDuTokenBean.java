/*
 * Carries a token refresh for one user: on the request side the user id, new and old tokens,
 * expiry, refresh token, session key and session secret; on the response side only a return code.
 * getMessage turns the chosen fields into XML, adds a header only for requests, and encodes the
 * text with the inherited encoder. parse rebuilds an instance from text via
 * UpDateBaiDuTokenHandler and the inherited getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UpDateBaiDuTokenHandler;

import java.io.Serializable;

public class UpDateBaiDuTokenBean extends Message implements MessageEx,Serializable{

	private static final long serialVersionUID = 1L;
	
	public String mUserId;
	public String mNewBaiduToken;
	public String mOldBaiduToken;
	/**
	 * Held as a String and written as given; no number format is checked here.
	 */
	public String mTokenExpiresIn;
	public String mFreshToken;
	public String mSessionKey;
	public String mSessionSecret;
	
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
				element.addField("NewBaiduToken", mNewBaiduToken);
				element.addField("OldBaiduToken", mOldBaiduToken);
				// Tag names differ from field names here and on the next line: TokenExpiresin for
				// mTokenExpiresIn and Ftoken for mFreshToken.
				element.addField("TokenExpiresin", mTokenExpiresIn);
				element.addField("Ftoken", mFreshToken);
				element.addField("SessionKey", mSessionKey);
				element.addField("SessionSecret", mSessionSecret);
			}
			else if (encodeType == 1){
				element.addField("RtnCode", this.mRtnCode);
			}
			sbBody.append("<Body>\n" + element.writeToString()+ "</Body>\n");
		} catch (UserMgrException ex) {
			// A failure while building the fields is reported only by the printed stack trace; the
			// method returns null.
			ex.printStackTrace();
			return null;
		}
		
		return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
	}

	/**
	 * encoderStyle 0 gives enCode output; any other value gives the gzip output that
	 * getMessage(int) always produces.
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
				element.addField("NewBaiduToken", mNewBaiduToken);
				element.addField("OldBaiduToken", mOldBaiduToken);
				element.addField("TokenExpiresin", mTokenExpiresIn);
				element.addField("Ftoken", mFreshToken);
				element.addField("SessionKey", mSessionKey);
				element.addField("SessionSecret", mSessionSecret);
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
	public UpDateBaiDuTokenBean parse(String message) {
		UpDateBaiDuTokenHandler handler = new UpDateBaiDuTokenHandler();
		return (UpDateBaiDuTokenBean)getParseResult(message, handler);
	}

	@Override
	public UpDateBaiDuTokenBean parse(String message, int encoderStyle) {
		UpDateBaiDuTokenHandler handler = new UpDateBaiDuTokenHandler();
		// The decoding style is passed to getParseResult along with the handler; the result must
		// be an UpDateBaiDuTokenBean or the cast throws ClassCastException.
		return (UpDateBaiDuTokenBean)getParseResult(message, encoderStyle,handler);
	}

}
