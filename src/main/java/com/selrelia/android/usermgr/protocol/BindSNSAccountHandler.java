/*
 * Turns the XML reply to an SNS account bind into a BindSNSAccountBean. startDocument creates a
 * new bean for each parse. endElement then copies the text held in the inherited buffer sb into
 * the bean field matching each closing tag, and attaches the inherited mHeader when Header closes.
 * getParseResult hands back that bean after parsing.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.BindSNSAccountBean;

import org.xml.sax.SAXException;

public class BindSNSAccountHandler extends ParseHandlerEx {
	/**
	 * Result of the current parse: null until startDocument runs, and replaced at the start of
	 * each new document.
	 */
	private BindSNSAccountBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new BindSNSAccountBean(); 
	}
	
	/**
	 * Lets ParseHandlerEx handle the closing tag first, then matches the tag name exactly and
	 * case-sensitively against the known reply fields. Each match stores the cleaned buffer text
	 * and empties sb, so one element's text does not carry into the next; tags not listed leave sb
	 * as it is.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ThirdPartyType")) {
			mBean.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ThirdPartyID")) {
			mBean.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ThirdPartyUserName")) {
			mBean.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ThirdPartyPassword")) {
			// From here the XML names and bean fields differ: ThirdPartyPassword goes to
			// mSNSPassword, Time to mLoginTime, SessionId to mSession and ProtectPassword to
			// mProtectedPassword.
			mBean.mSNSPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Time")) {
			mBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserName")) {
			mBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsNewUser")) {
			mBean.mIsNewUser = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SessionId")) {
			mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PrivatePassword")) {
			// Only this field is cleaned with deleteEnterChar instead of deleteSpecialChar, so it
			// goes through a different cleaning step than every other field in this handler.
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
		} else if (qName.equals("AuthCode")) {
			mBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SnsID")) {
			mBean.mSnsID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Type")) {
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NewPassword")) {
			mBean.mNewPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("HandleStep")) {
			mBean.mHandleStep = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	/**
	 * Returns the bean filled by the most recent parse; before any startDocument call it is null.
	 */
	protected BindSNSAccountBean getParseResult() {
		return mBean;
	}
}
