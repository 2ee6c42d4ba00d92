/*
 * Serializes a quick-login exchange as XML and reads one back. getMessage with type 0 writes a
 * request body under a header from getHeaderStr. That body holds the user id, the business id and
 * three passwords. Type 1 writes a response body with no header: a return code, a LoginBean block
 * copied from loginReqBean, the user's own XML, and one Item per third-party entry. Both overloads
 * wrap the body in a Message element and encode it; the one-argument form always uses enCodeGzip,
 * while the two-argument form chooses by isgzip. The parse methods pass the text to getParseResult
 * with a new KyhQuickLoginHandler and cast the result to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.KyhQuickLoginHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: KyhQuickLoginBean.java
 * @Description: 快游盒登陆
 */

public class KyhQuickLoginBean extends Message implements MessageEx,
		Serializable {
	private static final long serialVersionUID = 1L;
	public String mPassword;
	public String mPrivatePassword;
	public String mProtectedPassword;
	public String mBusinessID;
	public String mUserId;
	/**
	 * Starts non-null, so a type 1 response includes the user's XML by default; setting it to null
	 * drops that section.
	 */
	public User mUser=new User();
	public LoginReqBean loginReqBean=new LoginReqBean();
	/**
	 * Each entry becomes one Item element in a type 1 response, in list order; an empty list adds
	 * no Item elements and null skips the loop.
	 */
	public ArrayList<ThirdParty> thirdParties=new ArrayList<ThirdParty>();
	
	/**
	 * Only type 0 gets a header, so a type 1 response is just Message wrapping Body. Any other
	 * type leaves both header and body empty, which gives "<Message>\n</Message>\n" before
	 * encoding. A UserMgrException from addField or writeToString is printed and turns into a null
	 * return, so callers must check for null.
	 */
	@Override
	public String getMessage(int type) {
		Element body = new Element();
		String header = "";
		String str = "";
		if (type == 0) {
			header = this.getHeaderStr(type);
		}
		try {
			if (type == 0) {
				body.addField("UserID",mUserId);
				body.addField("BusinessID",mBusinessID);
				body.addField("Password",mPassword);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				str = "<Body>"+body.writeToString()+"</Body>";
			} else if (type == 1) {
				StringBuilder response = new StringBuilder();
				response.append("<Body>");
				Element loginBean = new Element();
				
				// The return code is written first, ahead of the LoginBean block.
				body.addField("RtnCode", mRtnCode);
				response.append(body.writeToString());
				
				// The LoginBean fields are taken from loginReqBean, including its own
				// PrivatePassword and ProtectPassword, not from this bean's password fields.
				if (loginReqBean != null) {
					
					response.append("<LoginBean>");
					loginBean.addField("UserID",loginReqBean.mUserId);
					loginBean.addField("UserName",loginReqBean.mUserName);
					loginBean.addField("LoginSession",loginReqBean.mSession);
					loginBean.addField("PrivatePassword",loginReqBean.mPrivatePassword);
					loginBean.addField("ProtectPassword", loginReqBean.mProtectedPassword);
					loginBean.addField("IsActivate",loginReqBean.mIsActivate);
					loginBean.addField("IsStop",loginReqBean.mIsStop);
					loginBean.addField("RemainTime",loginReqBean.mRemainTime);
					loginBean.addField("IsFirstLogin",loginReqBean.mIsFirstLogin);
					loginBean.addField("ServerUrl",loginReqBean.mServerUrl);
					loginBean.addField("SnsID",loginReqBean.mSnsID);
					loginBean.addField("Time",loginReqBean.mLoginTime);
					loginBean.addField("IsNewUser", loginReqBean.mIsNewUser);
					
					response.append(loginBean.writeToString());
					response.append("</LoginBean>");
				}
				if(mUser!=null){
					response.append(mUser.toXml());
				}
				
				if(thirdParties!=null){
					for (ThirdParty third : thirdParties) {
						Element thirdParty = new Element();
						thirdParty.addField("ThirdPartyType",
								third.mThirdPartyType);
						thirdParty.addField("ThirdPartyUserName",
								third.mThirdPartyUserName);
						thirdParty.addField("ThirdPartyID",
								third.mThirdPartyID);
						thirdParty.addField("ThirdPartyPassword",
								third.mThirdPatryPassword);	
						// Each third-party entry is serialized by its own Element and wrapped in
						// Item tags, with no enclosing list element.
						String item="<Item>"+thirdParty.writeToString()+"</Item>";
						response.append(item);	
					}
				}
				response.append("</Body>");
				str=response.toString();
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// The header sits inside Message ahead of Body, so it appears only for type 0.
		str = "<Message>\n" + header + str + "</Message>\n";
		return enCodeGzip(str);
	}

	/**
	 * Builds the same XML as getMessage(int). An isgzip of 0 selects enCode, and any other value,
	 * including 1 or a negative number, selects enCodeGzip.
	 */
	public String getMessage(int type,int isgzip) {
		Element body = new Element();
		String header = "";
		String str = "";
		if (type == 0) {
			header = this.getHeaderStr(type);
		}
		try {
			if (type == 0) {
				body.addField("UserID",mUserId);
				body.addField("BusinessID",mBusinessID);
				body.addField("Password",mPassword);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				str = "<Body>"+body.writeToString()+"</Body>";
			} else if (type == 1) {
				StringBuilder response = new StringBuilder();
				response.append("<Body>");
				Element loginBean = new Element();
				
				body.addField("RtnCode", mRtnCode);
				response.append(body.writeToString());
				
				if (loginReqBean != null) {
					
					response.append("<LoginBean>");
					loginBean.addField("UserID",loginReqBean.mUserId);
					loginBean.addField("UserName",loginReqBean.mUserName);
					loginBean.addField("LoginSession",loginReqBean.mSession);
					loginBean.addField("PrivatePassword",loginReqBean.mPrivatePassword);
					loginBean.addField("ProtectPassword", loginReqBean.mProtectedPassword);
					loginBean.addField("IsActivate",loginReqBean.mIsActivate);
					loginBean.addField("IsStop",loginReqBean.mIsStop);
					loginBean.addField("RemainTime",loginReqBean.mRemainTime);
					loginBean.addField("IsFirstLogin",loginReqBean.mIsFirstLogin);
					loginBean.addField("ServerUrl",loginReqBean.mServerUrl);
					loginBean.addField("SnsID",loginReqBean.mSnsID);
					loginBean.addField("Time",loginReqBean.mLoginTime);
					loginBean.addField("IsNewUser", loginReqBean.mIsNewUser);
					
					response.append(loginBean.writeToString());
					response.append("</LoginBean>");
				}
				if(mUser!=null){
					response.append(mUser.toXml());
				}
				
				if(thirdParties!=null){
					for (ThirdParty third : thirdParties) {
						Element thirdParty = new Element();
						thirdParty.addField("ThirdPartyType",
								third.mThirdPartyType);
						thirdParty.addField("ThirdPartyUserName",
								third.mThirdPartyUserName);
						thirdParty.addField("ThirdPartyID",
								third.mThirdPartyID);
						thirdParty.addField("ThirdPartyPassword",
								third.mThirdPatryPassword);	
						String item="<Item>"+thirdParty.writeToString()+"</Item>";
						response.append(item);	
					}
				}
				response.append("</Body>");
				str=response.toString();
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		str = "<Message>\n" + header + str + "</Message>\n";
		if(isgzip==0){
			return enCode(str);
		}else {
			return enCodeGzip(str);
		}
	}
	
	/**
	 * Builds a new handler on each call; the cast assumes that getParseResult with this handler
	 * yields a KyhQuickLoginBean.
	 */
	@Override
	public KyhQuickLoginBean parse(String data) {
		return (KyhQuickLoginBean) getParseResult(data,
				new KyhQuickLoginHandler());
	}

	/**
	 * Same as parse(String), but forwards isgzip to getParseResult along with the handler.
	 */
	@Override
	public KyhQuickLoginBean parse(String data, int isgzip) {
		return (KyhQuickLoginBean) getParseResult(data, isgzip,
				new KyhQuickLoginHandler());
	}

}
