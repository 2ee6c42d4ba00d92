/*
 * Reads an OAuth2 open ID reply into a GetOpenIdOauth2Bean, copying the cleaned text of Header,
 * RtnCode, OpenID, ClientID and AccessToken into the bean and clearing sb after each.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetOpenIdOauth2Bean;

import org.xml.sax.SAXException;

public class GetOpenIdOauth2Handler extends ParseHandlerEx {

	private GetOpenIdOauth2Bean	mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		// A new bean per document keeps a reused handler from returning old values.
		mBean = new GetOpenIdOauth2Bean();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("OpenID")) {
			mBean.mOpenID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ClientID")) {
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AccessToken")) {
			// Matching is exact and case-sensitive, so for example "accessToken" would not match.
			mBean.mAccesstoken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetOpenIdOauth2Bean getParseResult() {
		return mBean;
	}
}
