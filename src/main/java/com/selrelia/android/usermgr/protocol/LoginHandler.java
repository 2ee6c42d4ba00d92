/*
 * Turns a SAX login response into one flat LoginReqBean. startDocument creates the bean, and each
 * recognised end tag stores the cleaned text from the inherited sb buffer in the matching field
 * and then empties sb. getParseResult returns the bean after copying the session from the parsed
 * header. Nesting is not tracked, so a tag name is handled the same wherever it appears.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoginReqBean;

import org.xml.sax.SAXException;

/**
 * 文件描述：解析应答报文XML数据。
 **/
public class LoginHandler extends ParseHandlerEx {

	private LoginReqBean mBean;

	public LoginHandler() {

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new bean per document, so fields from an earlier parse do not carry over.
		mBean = new LoginReqBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class sees each end tag first; tags are matched case-sensitively, and unmatched
		// ones leave sb untouched.
		super.endElement(uri, localName, qName);

		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserName")) {
			mBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Session")) {
			mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsNewUser")) {
			mBean.mIsNewUser= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Password")) {
			mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Time")) {
			mBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PrivatePassword")) {
			// PrivatePassword alone is cleaned with deleteEnterChar instead of deleteSpecialChar.
			mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ProtectPassword")) {
			mBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsActivate")) {
			mBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsStop")) {
			mBean.mIsStop = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("RemainTime")) {
			mBean.mRemainTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsFirstLogin")) {
			mBean.mIsFirstLogin = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ServerUrl")) {
			mBean.mServerUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Times")) {
			mBean.mTimes = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AuthCode")) {
			mBean.mAuthCode= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SnsID")) {
			mBean.mSnsID= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} 
		
	}

	/**
	 * Any Session element value stored by endElement is replaced here by the header's session, so
	 * mHeader must be set before this is called, that is, after parsing has ended.
	 */
	@Override
	protected LoginReqBean getParseResult() {
		//session 取自报文头
		mBean.mSession = mHeader.mSession;
		return mBean;
	}
}
