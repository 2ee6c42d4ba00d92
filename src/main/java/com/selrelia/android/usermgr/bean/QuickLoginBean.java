/*
 * Converts a quick-login exchange between its public fields and encoded XML message text, in both
 * directions. getMessage puts the fields into Element objects, wraps them in Message and Body tags
 * laid out by the request or response flag, and encodes the text with methods inherited from
 * Message. parse passes encoded text and a QuickLoginHandler to the inherited getParseResult and
 * casts the result. The request carries the credentials, and the response carries the return code,
 * the login details, the user info and each linked third-party account. Callers set the public
 * fields directly before serializing.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QuickLoginHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickLoginBean extends Message implements MessageEx,Serializable{

	/**
	 * Pinned explicitly so Java serialization does not derive the version from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public String mUserId;

	public String mPassword;

	public String mPrivatePassword;

	public String mProtectedPassword;

	public UserInfo mUserInfo;

	public LoginReqBean loginReqBean;

	/**
	 * Each entry becomes one Item element in the response body, in list order.
	 */
	public ArrayList<ThirdParty> thirdParties;
	
	public String mBusinessID;

	/**
	 * Creates the nested login, user-info and third-party holders up front, so a response can be
	 * serialized without the caller allocating them; setting any of them to null later just drops
	 * its section.
	 */
	public QuickLoginBean() {
		mUserInfo = new UserInfo();
		loginReqBean = new LoginReqBean();
		thirdParties = new ArrayList<ThirdParty>();
	}

	/**
	 * Returns null after printing the stack trace if any field fails to serialize.
	 */
	@Override
	public String getMessage(int iFlag) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		// 0 = request, 1 = response
		if (0 == iFlag) {			
			// Only the request carries the header, so tempStr stays empty for flag 1; for any flag
			// other than 0 or 1 the body is also empty, leaving just the Message tags.
			tempStr = getHeaderStr(iFlag);
		}
		
		
		if (0 == iFlag) {
			try {
				// Request order is UserID, BusinessID, Password, PrivatePassword, all taken from
				// this bean's top-level fields.
				element.addField("UserID", mUserId);	
				element.addField("BusinessID", mBusinessID);
				element.addField("Password", mPassword);
				element.addField("PrivatePassword", mPrivatePassword);
				subBodyStr = "<Body>" + element.writeToString() + "</Body>";
			} catch (UserMgrException ex) {

				ex.printStackTrace();
				return null;
			}
		} else if (1 == iFlag) {
			try {
				// Response layout is RtnCode, then LoginBean, then whatever UserInfo.toXml emits,
				// then one Item per third party with no wrapping list tag.
				StringBuilder sb = new StringBuilder();
				sb.append("<Body>");				
				Element childElement = new Element();
				// The return code goes in its own element and is appended before LoginBean, so it
				// is the first thing inside Body.
				element.addField("RtnCode", mRtnCode);
				sb.append(element.writeToString());
				if (loginReqBean != null) {
					sb.append("<LoginBean>");
					// These values come from the nested loginReqBean, not from mUserId or
					// mPrivatePassword on this bean.
					childElement.addField("UserID", loginReqBean.mUserId);
					childElement.addField("UserName", loginReqBean.mUserName);
					childElement.addField("LoginSession",
							loginReqBean.mSession);
					childElement.addField("PrivatePassword",
							loginReqBean.mPrivatePassword);
					childElement.addField("IsActivate",
							loginReqBean.mIsActivate);
					childElement.addField("IsFirstLogin",
							loginReqBean.mIsFirstLogin);
					childElement.addField("Time", loginReqBean.mLoginTime);
					childElement.addField("IsNewUser",loginReqBean.mIsNewUser);
					sb.append(childElement.writeToString());
					sb.append("</LoginBean>");
				}
				if (mUserInfo != null) {					
					sb.append(mUserInfo.toXml());
				}				

				if (thirdParties != null) {

					// Entries must be non-null because each one is dereferenced; an empty list
					// adds nothing, and two entries give two consecutive Item blocks after the
					// user info.
					for (ThirdParty tObj : thirdParties) {

						// Takes a new Element for each entry instead of reusing the one already
						// filled for LoginBean.
						childElement = new Element();
						childElement.addField("ThirdPartyType",
								tObj.mThirdPartyType);
						childElement.addField("ThirdPartyUserName",
								tObj.mThirdPartyUserName);
						childElement.addField("ThirdPartyID",
								tObj.mThirdPartyID);
						childElement.addField("ThirdPartyPassword",
								tObj.mThirdPatryPassword);
						sb.append("<Item>" + childElement.writeToString() + "</Item>");

					}

				}
				
				sb.append("</Body>");
				subBodyStr = sb.toString();

			} catch (UserMgrException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		
		// Header (request only) and body are joined inside Message before encoding, so even an
		// empty body still yields a Message pair.
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+"</Message>\n";
		
		// This overload always uses gzip, so it returns the same text as getMessage(iFlag, 1).
		String result = enCodeGzip(bodyStr);

		return result;
	}
		
	/**
	 * Builds exactly the same XML as getMessage(int); only the final encoding step depends on
	 * encodeMode.
	 */
	public String getMessage(int iFlag, int encodeMode) {
		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		if (0 == iFlag) {
			try {
				element.addField("UserID", mUserId);	
				element.addField("BusinessID", mBusinessID);
				element.addField("Password", mPassword);
				element.addField("PrivatePassword", mPrivatePassword);
				subBodyStr = "<Body>" + element.writeToString() + "</Body>";
			} catch (UserMgrException ex) {

				ex.printStackTrace();
				return null;
			}
		} else if (1 == iFlag) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("<Body>");				
				Element childElement = new Element();
				element.addField("RtnCode", mRtnCode);
				sb.append(element.writeToString());
				if (loginReqBean != null) {
					sb.append("<LoginBean>");
					childElement.addField("UserID", loginReqBean.mUserId);
					childElement.addField("UserName", loginReqBean.mUserName);
					childElement.addField("LoginSession",
							loginReqBean.mSession);
					childElement.addField("PrivatePassword",
							loginReqBean.mPrivatePassword);
					childElement.addField("IsActivate",
							loginReqBean.mIsActivate);
					childElement.addField("IsFirstLogin",
							loginReqBean.mIsFirstLogin);
					childElement.addField("Time", loginReqBean.mLoginTime);
					childElement.addField("IsNewUser",loginReqBean.mIsNewUser);
					sb.append(childElement.writeToString());
					sb.append("</LoginBean>");
				}
				if (mUserInfo != null) {					
					sb.append(mUserInfo.toXml());
				}				

				if (thirdParties != null) {

					for (ThirdParty tObj : thirdParties) {

						childElement = new Element();
						childElement.addField("ThirdPartyType",
								tObj.mThirdPartyType);
						childElement.addField("ThirdPartyUserName",
								tObj.mThirdPartyUserName);
						childElement.addField("ThirdPartyID",
								tObj.mThirdPartyID);
						childElement.addField("ThirdPartyPassword",
								tObj.mThirdPatryPassword);
						sb.append("<Item>" + childElement.writeToString() + "</Item>");

					}

				}
				
				sb.append("</Body>");
				subBodyStr = sb.toString();

			} catch (UserMgrException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		
		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+"</Message>\n";
		
		String result = null;
		// encodeMode 0 uses enCode, anything else gzip
		if (encodeMode == 0) {
			result = enCode(bodyStr);
		} else {
			result = enCodeGzip(bodyStr);
		}
		return result;
	}
	
	/**
	 * Parses sXml with a new QuickLoginHandler through the inherited getParseResult; the cast
	 * throws ClassCastException if the result is another type, while null passes through.
	 */
	@Override
	public QuickLoginBean parse(String sXml) {
		return (QuickLoginBean) getParseResult(sXml,
				new QuickLoginHandler());
	}
	
	/**
	 * Same as parse(String), but sXml is read with the encoding named by encodeMode, which should
	 * match the encodeMode given to getMessage.
	 */
	@Override
	public QuickLoginBean parse(String sXml, int encodeMode) {
		return (QuickLoginBean) getParseResult(sXml, encodeMode,
				new QuickLoginHandler());
	}
}
