/*
 * Parses an OAuth2 access-token reply into a GetAccessTokenOauth2Bean. It handles closing tags for
 * grant type, client ID and secret, refresh token, auth code, access token, expiry and redirect
 * URL. For each one, after the base class handles the tag, the buffered text is cleaned and
 * stored, and sb is cleared so values do not run together.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetAccessTokenOauth2Bean;

import org.xml.sax.SAXException;

public class GetAccessTokenOauth2Handler extends ParseHandlerEx {
	private GetAccessTokenOauth2Bean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetAccessTokenOauth2Bean(); 
	}
	
	/**
	 * Tag names are matched exactly, so the spellings Grantype, Authcode and Expiresin must match
	 * the reply character for character, case included. Grantype maps to mGrantType and
	 * AccessToken to mAccesstoken.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Grantype")) {
			mBean.mGrantType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ClientSecret")) {
			mBean.mClientSecret = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ClientID")) {
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("RefreshToken")) {
			mBean.mRefreshToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Authcode")) {
			mBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AccessToken")) {
			mBean.mAccesstoken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Expiresin")) {
			mBean.mExpiresin = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("RedirectUrl")) {
			mBean.mRedirectUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected GetAccessTokenOauth2Bean getParseResult() {
		return mBean;
	}
}
