package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mIdNo;
	public String mName;
	public String mAge;
	public String mSex;
	public String mMood;
	public String mNickName;
	public String mMobileNo;
	public String mContactTel;
	public String mEmail;
	public String mBirthDay;
	public String mAddress;
	public String mPostCode;
	public String mCityId;
	public String mPosition;
	public String mHobby;
	public String mOccupation;
	public String mCompany;
	public String mCollege;
	public String mIconUrl;
	public String mCustomWords;
	public String mVoiceUrl;
	public String mOnSelfData;
	public String mBindPhoneNum;
	public String mBindEmail;
	public String mBindSinaAccount;
	public String mBindEmailStatus;
	public String mBindPhoneNumStatus;
	public String mUserStatus;
	public String mCompanyId;
	public String mCompanyName;
	public String mDepartMent;
	public String mUserName;

	/**
	 * The User element with one child per non-empty field, as the response parsers read it.
	 */
	public String toXml() {
		Element element = new Element();
		try {
			element.addField("UserID", mUserId);
			element.addField("IDNO", mIdNo);
			element.addField("Name", mName);
			element.addField("Age", mAge);
			element.addField("Sex", mSex);
			element.addField("Mood", mMood);
			element.addField("VoiceUrl", mVoiceUrl);
			element.addField("NickName", mNickName);
			element.addField("MobileNo", mMobileNo);
			element.addField("ContactTel", mContactTel);
			element.addField("Email", mEmail);
			element.addField("BirthDay", mBirthDay);
			element.addField("Address", mAddress);
			element.addField("PostCode", mPostCode);
			element.addField("CityId", mCityId);
			element.addField("Position", mPosition);
			element.addField("Hobby", mHobby);
			element.addField("Occupation", mOccupation);
			element.addField("Company", mCompany);
			element.addField("College", mCollege);
			element.addField("IconUrl", mIconUrl);
			element.addField("OnSelfData", mOnSelfData);
			element.addField("BindPhoneNum", mBindPhoneNum);
			element.addField("BindEmail", mBindEmail);
			element.addField("BindSinaAccount", mBindSinaAccount);
			element.addField("CustomItems", mCustomWords);
			element.addField("EmailActive", mBindEmailStatus);
			element.addField("PhoneActive", mBindPhoneNumStatus);
			element.addField("ActivateType", mUserStatus);
			element.addField("CompanyId", mCompanyId);
			element.addField("CompanyName", mCompanyName);
			element.addField("DepartMent", mDepartMent);
			element.addField("UserName", mUserName);
		} catch (UserMgrException e) {
			return "";
		}
		return "<User>\n" + element.writeToString() + "</User>\n";
	}
}
