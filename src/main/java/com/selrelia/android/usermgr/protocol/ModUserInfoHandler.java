/*
 * Reads a user-profile change message into a ModUserInfoReqBean holding one User. startDocument
 * makes the bean, startElement starts a new User at each <User> tag, and endElement stores the
 * text gathered in sb into the bean (Header, RtnCode, BusinessID) or into the current User (every
 * profile field). The User is attached to the bean only when </User> closes, so getParseResult
 * returns a bean without a user if that tag never appears.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModUserInfoReqBean;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModUserInfoHandler  extends ParseHandlerEx{
	private ModUserInfoReqBean mBean;
	/**
	 * The User being filled; replaced at each <User> start tag and not reset by startDocument.
	 */
	private User mUser;
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModUserInfoReqBean();
	}
	
	/**
	 * Creates the User before its child elements close, since every profile field below writes
	 * into mUser.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("User".equals(qName)) {
			mUser = new User();
		}
	}
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {		
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("BusinessID")) {
			mBean.businessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("UserID")) {
			mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		// A separate if rather than part of the chain above; IDNO matches no tag in either chain,
		// so the order does not change the result.
		if(qName.equals("IDNO")){
			mUser.mIdNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("Name")) {
			mUser.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Age")) {
			mUser.mAge = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Mood")) {
			// Mood is stored as gathered, without the deleteSpecialChar cleaning used for the
			// other fields.
			mUser.mMood = sb.toString();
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
		} else if (qName.equals("CustomItems")) {
			// The CustomItems element is stored in the User's mCustomWords field.
			mUser.mCustomWords = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("User")) {			
			// Attaches the finished User; with several User elements, the last one closed is the
			// one the bean keeps.
			mBean.mUser = mUser;
			sb.setLength(0);
		} 
	}
	
	@Override
	protected ModUserInfoReqBean getParseResult() {
		return mBean;
	}

}
