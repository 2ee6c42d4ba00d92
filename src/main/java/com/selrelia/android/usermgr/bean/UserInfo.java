package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mMood;
	public String mSex;
	public String mVoiceUrl;
	public String mNickName;
	public String mBirthDay;
	public String mCompany;
	public String mCollege;
	public String mIconUrl;
	public String mOnSelfData;
	public String mBindPhoneNum;
	public String mBindEmail;
	public String mBindSinaAccount;
	public String mBEmailStatus;
	public String mBNumStatus;
	public String mUserStatus;
	public String mCompEmail;
	public String mCompEmailS;
	public String mDepartment;
	public String mJobNum;
	public String mCompId;
	public String mCompName;
	public String mCompUrl;
	public String mTrueName;

	/**
	 * The UserInfo element with one child per non-empty field, as the response parsers read it.
	 */
	public String toXml() {
		Element element = new Element();
		try {
			element.addField("Sex", mSex);
			element.addField("Mood", mMood);
			element.addField("VoiceUrl", mVoiceUrl);
			element.addField("NickName", mNickName);
			element.addField("BirthDay", mBirthDay);
			element.addField("Company", mCompany);
			element.addField("College", mCollege);
			element.addField("IconUrl", mIconUrl);
			element.addField("OnSelfData", mOnSelfData);
			element.addField("BindPhoneNum", mBindPhoneNum);
			element.addField("BindEmail", mBindEmail);
			element.addField("BindSinaAccount", mBindSinaAccount);
			element.addField("EmailActive", mBEmailStatus);
			element.addField("PhoneActive", mBNumStatus);
			element.addField("ActivateType", mUserStatus);
			element.addField("CompanyEmail", mCompEmail);
			element.addField("CompanyEmailState", mCompEmailS);
			element.addField("DepartMent", mDepartment);
			element.addField("JobNum", mJobNum);
			element.addField("CompanyId", mCompId);
			element.addField("CompanyName", mCompName);
			element.addField("ComUrl", mCompUrl);
			element.addField("TrueName", mTrueName);
		} catch (UserMgrException e) {
			return "";
		}
		return "<UserInfo>\n" + element.writeToString() + "</UserInfo>\n";
	}
}
