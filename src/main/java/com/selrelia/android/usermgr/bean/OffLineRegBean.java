/*
 * Builds and reads messages for registering offline through an SMS. A request sends the SMS
 * content, phone number and business ID after the inherited header. The response sends back
 * mRtnCode together with a UserID. The getMessage overloads share this body layout and differ only
 * in the encoder they choose. The parse methods use an OffLineRegHandler through getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.OffLineRegHandler;

import java.io.Serializable;

/**
 * 离线注册
 */
public class OffLineRegBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	public String mUserId;
	/**
	 * 短信内容
	 */
	public String	mSmsContent;
	/**
	 * 手机号
	 */
	public String	mPhonenum;
	/**
	 * 业务ID
	 */
	public String mBusinessId;
	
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
				// The request body contains no UserID, only these three fields in this order.
				element.addField("SmsContent",mSmsContent);//短信内容
				element.addField("PhoneNum",mPhonenum);//手机号
				element.addField("BusinessID",mBusinessId);//业务ID	
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
					element.addField("UserID",mUserId);//用户ID
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			// Returns null when Element throws while adding or writing a field.
			return null;
		}
		// Whenever it returns a message, this form ends in enCodeGzip.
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
				element.addField("SmsContent",mSmsContent);//短信内容
				element.addField("PhoneNum",mPhonenum);//手机号
				element.addField("BusinessID",mBusinessId);//业务ID	
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
					element.addField("UserID",mUserId);//用户ID
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// encode 0 picks enCode; all other values pick enCodeGzip.
		if(encode == 0){
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
	}
	
	@Override
	public OffLineRegBean parse(String message) {
		return (OffLineRegBean) getParseResult(message, new OffLineRegHandler());
	}
	
	@Override
	public OffLineRegBean parse(String message,int encode) {
		return (OffLineRegBean) getParseResult(message,encode, new OffLineRegHandler());
	}
}
