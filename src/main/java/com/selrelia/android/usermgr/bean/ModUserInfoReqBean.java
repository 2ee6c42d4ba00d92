/*
 * Builds and reads messages for updating a user's profile. A request body holds the XML from
 * mUser.toXml followed by a BusinessID field. A response body holds only mRtnCode. Parsing goes
 * through getParseResult with a ModUserInfoHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ModUserInfoHandler;

import java.io.Serializable;

public class ModUserInfoReqBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must be set before a type 0 getMessage call. toXml is called on it directly, so a null value
	 * throws a NullPointerException, which the catch here does not handle.
	 */
	public User mUser;
	/**
	 * 业务ID
	 */
	public String businessId;

	/**
	 * type: 0 请求, 1 响应
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = "";
		// Because this starts as an empty string, a type other than 0 or 1 gives a message with no
		// Body section at all.
		String bodyStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		try{
		if(type == 1){
			element.addField("RtnCode",mRtnCode);
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} else if(type == 0){
			element.addField("BusinessID",businessId);
			// The user XML comes first and the BusinessID element after it, both inside a single
			// Body.
			bodyStr = "<Body>\n" + mUser.toXml() + element.writeToString() + "</Body>\n";
		}
		}catch(UserMgrException e){
			e.printStackTrace();
			// A UserMgrException gives null.
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
	}

	/**
	 * encode: 0 不压缩, 其他 Gzip
	 */
	public String getMessage(int type,int encode) {
		Element element = new Element();
		String headerStr = "";
		String bodyStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		try{
		if(type == 1){
			element.addField("RtnCode",mRtnCode);
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		} else if(type == 0){
			element.addField("BusinessID",businessId);
			bodyStr = "<Body>\n" + mUser.toXml() + element.writeToString() + "</Body>\n";
		}
		}catch(UserMgrException e){
			e.printStackTrace();
			return null;
		}
		// encode 0 goes to enCode, any other value to enCodeGzip.
		if(encode == 0){
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
		
	}

	/**
	 * 通过xml字符串转换成ModUserInfoReqBean对象
	 */
	@Override
	public ModUserInfoReqBean parse(String message) {
		return (ModUserInfoReqBean) getParseResult(message,new ModUserInfoHandler());
	}
	
	@Override
	public ModUserInfoReqBean parse(String message,int encode) {
		return (ModUserInfoReqBean) getParseResult(message,encode,new ModUserInfoHandler());
	}
}
