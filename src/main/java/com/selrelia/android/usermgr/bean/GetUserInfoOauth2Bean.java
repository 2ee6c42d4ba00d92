/*
 * Carries a third-party sign-in lookup as XML in both directions: getMessage turns the bean's
 * fields into a <Message> string, and parse turns received text back into a bean through
 * GetUserInfoOauth2Handler. Type 0 builds a request with a header plus ClientID, AccessToken and
 * OpenID. Type 1 builds a reply with no header, holding RtnCode followed by the user's own XML.
 * Both getMessage overloads build the same text and differ only in the final encoding step.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserInfoOauth2Handler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 第三方登陆信息
 */

public class GetUserInfoOauth2Bean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 开发者appid
	 */
	public String mClientId;

	/**
	 * openid
	 */
	public String mOpenID;

	/**
	 * token
	 */
	public String mAccesstoken;

	/**
	 * 用户的信息
	 */
	public User mUser;


	/**
	 * Gives the same text as getMessage(type, 1), since the XML always goes through enCodeGzip. A
	 * UserMgrException while adding or writing fields returns null. Any type other than 0 or 1
	 * leaves the buffer empty, so only "<Message>\n</Message>\n" is encoded.
	 */
	public String getMessage(int type) {

		Element en = new Element();
		StringBuffer xml = new StringBuffer("");
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		try {
			if (type == 0) {// 请求
				xml.setLength(0);
				en.addField("ClientID", mClientId);
				en.addField("AccessToken",mAccesstoken);
				en.addField("OpenID",mOpenID);

				xml.append("<Body>" + en.writeToString() + "</Body>");
			} else if (type == 1) {// 应答
				xml.setLength(0);
				xml.append("<Body>");
				
				en.addField("RtnCode", mRtnCode);
				
				// A null user still yields a reply, holding only RtnCode.
				if (mUser != null) {
					xml.append(en.writeToString()+mUser.toXml());
				}else{
					xml.append(en.writeToString());
				}
				
				xml.append("</Body>");
			}
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + xml.toString() + "</Message>\n";
		return enCodeGzip(strXML);
	}

	public String getMessage(int type, int encodeType) {
		Element en = new Element();
		String head = "";
		if (type == 0) {
			head = getHeaderStr(type);
		}
		StringBuffer xml = new StringBuffer("");
		try {
			if (type == 0) {// 请求
				xml.setLength(0);
				en.addField("ClientID", mClientId);
				en.addField("AccessToken",mAccesstoken);
				en.addField("OpenID",mOpenID);				
				xml.append("<Body>" + en.writeToString() + "</Body>");
			} else if (type == 1) {// 应答
				xml.setLength(0);
				xml.append("<Body>");
				
				en.addField("RtnCode", mRtnCode);
				
				if (mUser != null) {
					xml.append(en.writeToString()+mUser.toXml());
				}else{
					xml.append(en.writeToString());
				}
				
				xml.append("</Body>");
			}
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String strXML = "<Message>\n" + head + xml.toString() + "</Message>\n";

		// Only encodeType 0 selects enCode; every other value, not just 1, falls through to
		// enCodeGzip.
		if (encodeType == 0) {
			return enCode(strXML);
		} else {
			return enCodeGzip(strXML);
		}

	}

	/**
	 * The cast requires getParseResult to return an instance of this class; otherwise a
	 * ClassCastException is thrown here.
	 */
	@Override
	public GetUserInfoOauth2Bean parse(String msg) {
		return (GetUserInfoOauth2Bean) getParseResult(msg,
				new GetUserInfoOauth2Handler());
	}

	@Override
	public GetUserInfoOauth2Bean parse(String msg, int encodeType) {
		return (GetUserInfoOauth2Bean) getParseResult(msg, encodeType,
				new GetUserInfoOauth2Handler());
	}

}
