/*
 * Builds and reads messages for changing a password. A request carries UserID, the change Type and
 * both passwords after the inherited header. A response carries only mRtnCode and has no header.
 * The getMessage overloads differ only in the final encoding step, and the parse methods pass the
 * text and a ModPasswordsHandler to getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ModPasswordsHandler;

import java.io.Serializable;

/**
 * 修改密码请求结构
 */
public class ModPasswordReqBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 2476181219550660688L;

	/**
	 * 用户ID
	 */
	public String mUserId;
	/**
	 * 修改类型
	 */
	public String mType;
	/**
	 * 新密码
	 */
	public String mNewPassword; 
	/**
	 * 旧密码
	 */
	public String mOldPassword;
	
	/**
	 * 服务器返回码
	 */
	public String mLinkCode;
	
	/**
	 * When true, the default, both the new and the old password pass through
	 * EncryptUtils.getMD5String before they are added; false sends them as given. One flag covers
	 * both fields, so the two are always sent in the same form.
	 */
	public boolean mMD5avalible = true;
	
	/**
	 * 通过xml字符串转换成ModPasswordReqBean对象
	 */
	@Override
	public ModPasswordReqBean parse(String message) {
		// The cast relies on getParseResult producing a ModPasswordReqBean for this handler.
		return (ModPasswordReqBean) getParseResult(message, new ModPasswordsHandler());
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
				// UserID and Type are written before the passwords, which fixes their order in the
				// body.
				element.addField("UserID",mUserId);
				element.addField("Type",mType);
				if(mMD5avalible){
					element.addField("NewPassword",EncryptUtils.getMD5String(mNewPassword));//新密码
					element.addField("OldPassword",EncryptUtils.getMD5String(mOldPassword));//旧密码
				} else {
					element.addField("NewPassword",mNewPassword);//新密码
					element.addField("OldPassword",mOldPassword);//旧密码
				}
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			// Any UserMgrException gives null instead of a message.
			return null;
		}
		// Whenever it returns a message, this form goes through enCodeGzip, like the two-argument
		// form with a non-zero encode.
		return  enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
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
				element.addField("UserID",mUserId);
				element.addField("Type",mType);
				if(mMD5avalible){
					element.addField("NewPassword",EncryptUtils.getMD5String(mNewPassword));//新密码
					element.addField("OldPassword",EncryptUtils.getMD5String(mOldPassword));//旧密码
				} else {
					element.addField("NewPassword",mNewPassword);//新密码
					element.addField("OldPassword",mOldPassword);//旧密码
				}
			}
			 else if(type == 1) {
				 element.addField("RtnCode",mRtnCode);//返回码
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// Only encode 0 skips enCodeGzip.
		if(encode == 0){
			return  enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return  enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
	}
	
	/**
	 * 通过xml字符串转换成ModPasswordReqBean对象
	 */
	@Override
	public ModPasswordReqBean parse(String message,int encode) {
		return (ModPasswordReqBean) getParseResult(message,encode, new ModPasswordsHandler());
	}
}
