/*
 * Builds a GetUserInfoOauth2Bean from an OAuth2 user-info reply. The token fields ClientID,
 * AccessToken and OpenID go straight into the bean. Sex, NickName, BirthDay and IconUrl fill a
 * single User made in startDocument. That User is attached to mBean.mUser only when a User element
 * closes, so in a reply without one this handler never assigns mBean.mUser.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserInfoOauth2Bean;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.SAXException;

public class GetUserInfoOauth2Handler extends ParseHandlerEx {

	private GetUserInfoOauth2Bean mBean;
	/**
	 * There is one User per document. The profile tags write into it whether or not they sit
	 * inside a User element.
	 */
	private User mUser;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetUserInfoOauth2Bean();
		mUser = new User();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("ClientID")) {
			mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AccessToken")) {
			mBean.mAccesstoken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("OpenID")) {
			mBean.mOpenID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NickName")) {
			mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BirthDay")) {
			mUser.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IconUrl")) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("User")) {
			// Assigns the reference, not a copy. sb is left as it is here, because each child
			// branch has already emptied it.
			mBean.mUser = mUser;
		}

	}

	@Override
	protected GetUserInfoOauth2Bean getParseResult() {
		return mBean;
	}

}
