/*
 * Parses a user-info response into a UserBaseInfoBean holding top-level fields, one User and a
 * list of ThirdParty entries. startElement creates a new User or ThirdParty and records the
 * current tag in preTag. characters writes Mood text straight into the User. endElement copies
 * every other recognised tag's cleaned text into the bean, the User or the current ThirdParty. A
 * User is attached to the bean when its end tag arrives, and each ThirdParty when its Item closes.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ThirdParty;
import com.selrelia.android.usermgr.bean.User;
import com.selrelia.android.usermgr.bean.UserBaseInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserBaseInfoHandler extends ParseHandlerEx {
	
	private UserBaseInfoBean mBean;
	
	private User mUser;
	
	/**
	 * Name of the element most recently started. endElement sets it to null for any tag it does
	 * not recognise, which stops characters from treating later text as Mood.
	 */
	private String preTag;

	/**
	 * Becomes true at the first User start tag and is never reset, so from then on every UserID
	 * tag goes to the User instead of the bean.
	 */
	private boolean mbwettenUser = false;
	
	private ThirdParty thirdParty;

	/**
	 * True from a Mood start tag until that element's first text chunk arrives, so the chunk
	 * replaces any older mMood instead of appending to it.
	 */
	private boolean mMoodFirstChunk = false;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UserBaseInfoBean();
	}
	
	/**
	 * Unlike characters and endElement, this override does not call the superclass version.
	 */
	public void startElement(String uri,String localName,String name, Attributes attributes) throws SAXException {
		preTag = name;
		if("User".equals(name)){
			mUser = new User();
			mbwettenUser = true;
		}else if("Item".equals(name)){
			thirdParty = new ThirdParty();
		}else if("Mood".equals(name)){
			mMoodFirstChunk = true;
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Mood text is read here instead of in endElement. The first chunk replaces mMood, later
		// chunks are appended to it, and sb is cleared.
		if(preTag!=null){
			// Mood text is ignored if no User has started yet, and in that case sb is not cleared
			// either.
			if(preTag.equalsIgnoreCase("Mood")&&mUser!=null){
				StringBuilder mood = new StringBuilder();
				// Chunks "ab" and "cd" in one Mood element give "abcd", and a later Mood element
				// starts over with its own first chunk. This text does not pass through
				// deleteSpecialChar, so line breaks are kept.
				if(!mMoodFirstChunk && mUser.mMood != null){
					mood.append(mUser.mMood);
				}
				mMoodFirstChunk = false;
				mUser.mMood = mood.append(ch, start, length).toString();
				sb.setLength(0);
			}
		}
	}
	
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if(name.equals("Password")){
			mBean.password = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("UserID")) {
			if(mbwettenUser){
				mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			}else{
				mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			}
			sb.setLength(0);
		} else if (name.equals("IDNO")) {
			// This and the following user fields write into mUser, which stays null until a User
			// start tag, so these tags must appear inside or after a User element.
			mUser.mIdNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Name")) {
			mUser.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Age")) {
			mUser.mAge = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("VoiceUrl")) {
			mUser.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("NickName")) {
			mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("MobileNo")) {
			mUser.mMobileNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("ContactTel")) {
			mUser.mContactTel = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Email")) {
			mUser.mEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("BirthDay")) {
			mUser.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Address")) {
			mUser.mAddress = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("PostCode")){
			mUser.mPostCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (name.equals("CityId")) {
			mUser.mCityId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Position")) {
			mUser.mPosition = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("Hobby")){
			mUser.mHobby = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Occupation")) {
			mUser.mOccupation = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Company")) {
			mUser.mCompany = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("College")) {
			mUser.mCollege = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("IconUrl")) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("OnSelfData")) {
			mUser.mOnSelfData = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("BindPhoneNum")) {
			mUser.mBindPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("BindEmail")) {
			mUser.mBindEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("BindSinaAccount")) {
			mUser.mBindSinaAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("CustomItems")) {
			mUser.mCustomWords = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else	if (name.equals("EmailActive")) {
			mUser.mBindEmailStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("PhoneActive")) {
			mUser.mBindPhoneNumStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("ActivateType")) {
			mUser.mUserStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("CompanyId")){
			mUser.mCompanyId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("CompanyName")){
			mUser.mCompanyName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("DepartMent")){
			mUser.mDepartMent = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("UserName")){
			mUser.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("User")){
			// The User end tag only attaches the object built so far and does not clear sb.
			mBean.mUser = mUser;
		}else if(name.equals("ThirdPartyType")){
			// ThirdParty tags write into the object created by the latest Item start tag. After an
			// Item closes, that object is null until the next Item opens, so these tags must sit
			// inside an Item.
			thirdParty.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("ThirdPartyID")){
			thirdParty.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("ThirdPartyUserName")){
			thirdParty.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("ThirdPartyPassword")){
			thirdParty.mThirdPatryPassword =StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if(name.equals("Item")){
			// Each closed Item adds one entry in document order, and every Item adds a separate
			// object because startElement made a new one.
			mBean.thirdParties.add(thirdParty);
			thirdParty = null;
			sb.setLength(0);
		}else{
			// Unrecognised tags, Mood among them, leave sb untouched but clear preTag, so
			// whitespace after the Mood end tag is not appended to the mood.
			preTag = null;
		}
       
	}

	protected UserBaseInfoBean getParseResult() {
		return mBean;
	}
}
