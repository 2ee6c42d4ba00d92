/*
 * Builds and reads messages for resetting a password. The request names the user only by UserID,
 * after the inherited header. The response carries only mRtnCode and has no header. The parse
 * methods pass the text and a PasswordRetriveHandler to getParseResult and cast the result to this
 * class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.PasswordRetriveHandler;

import java.io.Serializable;

/**
 * 密码重置请求结构
 */
public class PasswordRetrieveBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	public String mUserId;
	
	/**
	 * 通过xml字符串转换成PasswordRetrieveBean对象
	 */
	@Override
	public PasswordRetrieveBean parse(String message) {
		return (PasswordRetrieveBean) getParseResult(message, new PasswordRetriveHandler());
	}

	/**
	 * type: 0 请求, 1 响应
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		String bodyStr;
		try {
			if(type == 0)
			{
				// For type 0 the body holds just this one field. A type other than 0 or 1 adds no
				// field.
				element.addField("UserID",mUserId);//用户ID
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			// A failure while writing gives null, not a partial message.
			return null;
		}
		// Whenever it returns a message, this form ends in enCodeGzip, the same as the
		// two-argument form with a non-zero encode.
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
	}

	/**
	 * encode: 0 不压缩, 其他 Gzip
	 */
	public String getMessage(int type,int encode) {
		Element element = new Element();
		String headerStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		String bodyStr;
		try {
			if(type == 0)
			{
				element.addField("UserID",mUserId);//用户ID
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// Only 0 selects the enCode path.
		if(encode == 0){
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}else{
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
	}
	
	/**
	 * 通过xml字符串转换成PasswordRetrieveBean对象
	 */
	@Override
	public PasswordRetrieveBean parse(String message,int encode) {
		return (PasswordRetrieveBean) getParseResult(message,encode, new PasswordRetriveHandler());
	}
}
