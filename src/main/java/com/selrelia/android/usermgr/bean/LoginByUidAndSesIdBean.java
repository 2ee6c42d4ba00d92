/*
 * Builds and parses the XML exchange for logging in with a user id plus a session. Request type 0
 * carries, under a header from getHeaderStr, the user id, the business id, the session as
 * UIDSession, and both passwords. Response type 1 has no header and carries a return code, a
 * LoginBean block, the user's XML and one Item per third-party account. The getMessage overloads
 * build identical XML and differ only in encoding. Both parse methods hand the text to
 * getParseResult with a new LoginByUidAndSesIdHandler and cast the result to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LoginByUidAndSesIdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户id与session登陆
 *
 */
public class LoginByUidAndSesIdBean extends Message implements MessageEx,
		Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 用户id
	 */
	public String mUserId;
	/**
	 * 登陆session
	 */
	public String mSession;
	/**
	 * 商家id
	 */
	public String mBusinessID;
	/**
	 * Written directly in requests, and also reused inside the response's LoginBean block in place
	 * of loginReqBean's password values.
	 */
	public String mPrivatePassword;
	public String mProtectedPassword;
	/**
	 * 用户对象
	 */
	public User mUser = new User();

	/**
	 * Supplies every LoginBean field of a type 1 response except the two passwords; null omits the
	 * whole block.
	 */
	public LoginReqBean loginReqBean = new LoginReqBean();
	/**
	 * 第三厂商信息
	 */
	public ArrayList<ThirdParty> thirdParties = new ArrayList<ThirdParty>();

	/**
	 * Any type other than 0 or 1 leaves the body empty, so the encoded text is only
	 * "<Message>\n</Message>\n". A UserMgrException from building an element is printed and yields
	 * null.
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
				body.addField("UserID", mUserId);
				body.addField("BusinessID", mBusinessID);
				// The session is sent under the name UIDSession in the request, while the response
				// names it LoginSession.
				body.addField("UIDSession", mSession);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				str = "<Body>" + body.writeToString() + "</Body>";
			} else if (type == 1) {
				StringBuilder response = new StringBuilder();
				response.append("<Body>");
				Element loginBean = new Element();

				body.addField("RtnCode", mRtnCode);
				response.append(body.writeToString());

				if (loginReqBean != null) {

					response.append("<LoginBean>");
					loginBean.addField("UserID", loginReqBean.mUserId);
					loginBean.addField("UserName", loginReqBean.mUserName);
					loginBean.addField("LoginSession", loginReqBean.mSession);
					// These two come from this bean's own fields, so for a response they must be
					// set on this object, not on loginReqBean.
					loginBean.addField("PrivatePassword", mPrivatePassword);
					loginBean.addField("ProtectPassword", mProtectedPassword);
					loginBean.addField("IsActivate", loginReqBean.mIsActivate);
					loginBean.addField("IsStop", loginReqBean.mIsStop);
					loginBean.addField("RemainTime", loginReqBean.mRemainTime);
					loginBean.addField("IsFirstLogin", loginReqBean.mIsFirstLogin);
					loginBean.addField("ServerUrl", loginReqBean.mServerUrl);
					loginBean.addField("SnsID", loginReqBean.mSnsID);
					loginBean.addField("Time", loginReqBean.mLoginTime);
					// Unlike the quick-login response, this LoginBean also carries loginReqBean's
					// password.
					loginBean.addField("Password", loginReqBean.mPassword);
					loginBean.addField("IsNewUser", loginReqBean.mIsNewUser);

					response.append(loginBean.writeToString());
					response.append("</LoginBean>");
				}
				// mUser starts non-null, so its XML follows LoginBean unless a caller sets it to
				// null.
				if (mUser != null) {
					response.append(mUser.toXml());
				}

				if (thirdParties != null) {
					for (ThirdParty third : thirdParties) {
						Element thirdParty = new Element();
						thirdParty.addField("ThirdPartyType", third.mThirdPartyType);
						thirdParty.addField("ThirdPartyUserName", third.mThirdPartyUserName);
						thirdParty.addField("ThirdPartyID", third.mThirdPartyID);
						thirdParty.addField("ThirdPartyPassword", third.mThirdPatryPassword);
						// Each entry is an Item holding four fields; with two entries, the body
						// ends in two consecutive Item elements before the closing Body tag.
						String item = "<Item>" + thirdParty.writeToString() + "</Item>";
						response.append(item);
					}
				}
				response.append("</Body>");
				str = response.toString();
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		str = "<Message>\n" + header + str + "</Message>\n";
		return enCodeGzip(str);
	}

	/**
	 * Same XML as getMessage(int); an isgzip of 0 chooses enCode and any other value chooses
	 * enCodeGzip.
	 */
	public String getMessage(int type, int isgzip) {
		Element body = new Element();
		String header = "";
		String str = "";
		if (type == 0) {
			header = this.getHeaderStr(type);
		}
		try {
			if (type == 0) {
				body.addField("UserID", mUserId);
				body.addField("BusinessID", mBusinessID);
				body.addField("UIDSession", mSession);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				str = "<Body>" + body.writeToString() + "</Body>";
			} else if (type == 1) {
				StringBuilder response = new StringBuilder();
				response.append("<Body>");
				Element loginBean = new Element();

				body.addField("RtnCode", mRtnCode);
				response.append(body.writeToString());

				if (loginReqBean != null) {

					response.append("<LoginBean>");
					loginBean.addField("UserID", loginReqBean.mUserId);
					loginBean.addField("UserName", loginReqBean.mUserName);
					loginBean.addField("LoginSession", loginReqBean.mSession);
					loginBean.addField("PrivatePassword", mPrivatePassword);
					loginBean.addField("ProtectPassword", mProtectedPassword);
					loginBean.addField("IsActivate", loginReqBean.mIsActivate);
					loginBean.addField("IsStop", loginReqBean.mIsStop);
					loginBean.addField("RemainTime", loginReqBean.mRemainTime);
					loginBean.addField("IsFirstLogin", loginReqBean.mIsFirstLogin);
					loginBean.addField("ServerUrl", loginReqBean.mServerUrl);
					loginBean.addField("SnsID", loginReqBean.mSnsID);
					loginBean.addField("Time", loginReqBean.mLoginTime);
					loginBean.addField("Password", loginReqBean.mPassword);
					loginBean.addField("IsNewUser", loginReqBean.mIsNewUser);

					response.append(loginBean.writeToString());
					response.append("</LoginBean>");
				}
				if (mUser != null) {
					response.append(mUser.toXml());
				}

				if (thirdParties != null) {
					for (ThirdParty third : thirdParties) {
						Element thirdParty = new Element();
						thirdParty.addField("ThirdPartyType", third.mThirdPartyType);
						thirdParty.addField("ThirdPartyUserName", third.mThirdPartyUserName);
						thirdParty.addField("ThirdPartyID", third.mThirdPartyID);
						thirdParty.addField("ThirdPartyPassword", third.mThirdPatryPassword);
						String item = "<Item>" + thirdParty.writeToString() + "</Item>";
						response.append(item);
					}
				}
				response.append("</Body>");
				str = response.toString();
			}
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		str = "<Message>\n" + header + str + "</Message>\n";
		if (isgzip == 0) {
			return enCode(str);
		} else {
			return enCodeGzip(str);
		}
	}

	/**
	 * Uses the getParseResult form without an isgzip argument; the cast assumes the handler's
	 * result is this bean type.
	 */
	@Override
	public LoginByUidAndSesIdBean parse(String data) {
		return (LoginByUidAndSesIdBean) getParseResult(data, new LoginByUidAndSesIdHandler());
	}

	/**
	 * Forwards isgzip to getParseResult together with a new handler.
	 */
	@Override
	public LoginByUidAndSesIdBean parse(String data, int isgzip) {
		return (LoginByUidAndSesIdBean) getParseResult(data, isgzip, new LoginByUidAndSesIdHandler());
	}

}
