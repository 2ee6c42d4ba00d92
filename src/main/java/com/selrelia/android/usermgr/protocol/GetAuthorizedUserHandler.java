/*
 * Builds a GetAuthorizedUserBean from an XML reply holding the requesting user's ID and a list of
 * User profiles. startElement reacts only to User, creating a fresh User and raising mBetweenUser.
 * endElement passes each tag to ParseHandlerEx, then copies the buffered text of a known tag onto
 * the open User or the bean and clears sb. A closing User appends the profile to mBean.mUsers and
 * drops the flag, so fields of the next User never mix with the previous one.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetAuthorizedUserBean;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取授权人账户列表解析类 GetAuthorizedUser
 * 
 * @ClassName: GetAuthorizedUserHandler.java
 * 
 */
public class GetAuthorizedUserHandler extends ParseHandlerEx {

	private GetAuthorizedUserBean mBean;
	private User mUser;
	
	/**
	 * True only between a User start tag and its end tag; it decides whether a UserID belongs to a
	 * profile or to the bean itself.
	 */
	private boolean mBetweenUser = false;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetAuthorizedUserBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("User".equals(qName)) {
			mUser = new User();
			mBetweenUser = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			if (mBetweenUser) {
				mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			} else {
				mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			}
			sb.setLength(0);
		} else if (qName.equals("IDNO")) {
			mUser.mIdNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Name")) {
			mUser.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Age")) {
			mUser.mAge = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Mood")) {
			mUser.mMood = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NickName")) {
			mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("MobileNo")) {
			mUser.mMobileNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ContactTel")) {
			mUser.mContactTel = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Email")) {
			mUser.mEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BirthDay")) {
			mUser.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Address")) {
			mUser.mAddress = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PostCode")) {
			mUser.mPostCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("CityId")) {
			mUser.mCityId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Position")) {
			mUser.mPosition = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Hobby")) {
			mUser.mHobby = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Occupation")) {
			mUser.mOccupation = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Company")) {
			mUser.mCompany = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("College")) {
			mUser.mCollege = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IconUrl")) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("CustomItems")) {
			mUser.mCustomWords = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("User")) {
			mBean.mUsers.add(mUser);
			mUser = null;
			mBetweenUser = false;
		}
	}

	@Override
	protected GetAuthorizedUserBean getParseResult() {
		return mBean;
	}

}
