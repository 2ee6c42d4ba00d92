/*
 * SAX handler that reads a token-update response into an UpDateBaiDuTokenBean. startDocument
 * creates the bean. endElement stores the cleaned text of each known tag, such as the user id, the
 * old and new tokens, the expiry and the session values, and then clears sb. getParseResult
 * returns the bean, which is null until startDocument has run.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UpDateBaiDuTokenBean;

import org.xml.sax.SAXException;

public class UpDateBaiDuTokenHandler extends ParseHandlerEx {

	private UpDateBaiDuTokenBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UpDateBaiDuTokenBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// Clearing sb after each matched tag keeps one field's text from running into the next.
		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if(name.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("NewBaiduToken")) {
			mBean.mNewBaiduToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("OldBaiduToken")) {
			mBean.mOldBaiduToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("TokenExpiresin")) {
			// The expiry is kept as cleaned text and not converted to a number. The Ftoken tag
			// fills mFreshToken.
			mBean.mTokenExpiresIn = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("Ftoken")) {
			mBean.mFreshToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("SessionKey")) {
			mBean.mSessionKey = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("SessionSecret")) {
			mBean.mSessionSecret = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UpDateBaiDuTokenBean getParseResult() {
		return mBean;
	}
}
