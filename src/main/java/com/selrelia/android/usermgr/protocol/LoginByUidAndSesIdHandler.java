/*
 * Builds one LoginByUidAndSesIdBean for each parsed document from a SAX login response.
 * startDocument creates the bean, and startElement opens a User, LoginBean or Item object.
 * endElement cleans the inherited sb text with StringUtils and stores it on whichever of these
 * objects is open, or on the bean itself. When an object's own closing tag arrives, it is attached
 * to the bean. Mood text is gathered separately in characters, guided by preTag, and
 * getParseResult hands back the bean once parsing is done.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LoginByUidAndSesIdBean;
import com.selrelia.android.usermgr.bean.LoginReqBean;
import com.selrelia.android.usermgr.bean.ThirdParty;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 文件描述：解析应答报文XML数据。
 **/
public class LoginByUidAndSesIdHandler extends ParseHandlerEx {
	
	/**
	 * Name of the most recent start tag, which characters uses to recognise Mood text. It is set
	 * to null when an end tag that no branch handles closes, so text after the Mood end tag is not
	 * added to the mood.
	 */
	private String preTag;

	/**
	 * Mood text collected so far for the current Mood element.
	 */
	private final StringBuilder moodBuilder = new StringBuilder();
	
	private LoginByUidAndSesIdBean mBean;
	/**
	 * These three objects are under construction: each is created by its start tag, filled by its
	 * child end tags, then handed to mBean and set back to null by its own end tag, so null means
	 * no such element is open.
	 */
	private LoginReqBean loginReqBean;
	private User mUser;
	private ThirdParty thirdParty;

	public LoginByUidAndSesIdHandler() {

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh bean is created at each startDocument, so getParseResult returns null before the
		// first parse begins.
		mBean = new LoginByUidAndSesIdBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Recorded before the checks below so that characters can tell which element its text
		// belongs to.
		preTag = qName;
		if ("Mood".equalsIgnoreCase(qName)) {
			// The buffer is emptied so each Mood element starts from nothing instead of adding to
			// the previous one; the name is matched ignoring case, as in characters.
			moodBuilder.setLength(0);
		}

		// User and Item are matched exactly and LoginBean ignoring case; any other start tag opens
		// nothing.
		if ("User".equals(qName)) {
			mUser = new User();
		} else 	if("LoginBean".equalsIgnoreCase(qName)) {
			loginReqBean = new LoginReqBean();
		} else 	if("Item".equals(qName)) {
			thirdParty = new ThirdParty();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Mood is taken straight from this callback, not from sb. Chunks are collected in
		// moodBuilder, so text split by the parser is kept whole. Mood
		// outside a User element is dropped.
		if(preTag != null && preTag.equalsIgnoreCase("Mood")
				&& mUser != null) {
			mUser.mMood = moodBuilder.append(ch, start, length).toString();
			// Emptying sb here keeps the Mood text out of the value that the next handled end tag
			// reads.
			sb.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class sees each end tag before the branches below; each handled branch clears
		// sb after reading it, so the next element's value starts empty.
		super.endElement(uri, localName, qName);

		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			// UserID is copied to every open target: an open LoginBean, an open User, and always
			// the top-level bean. The last UserID in the document therefore decides mBean.mUserId;
			// for example, a UserID inside User that follows a top-level one overwrites it.
			if(loginReqBean != null){
				loginReqBean.mUserId = (StringUtils.deleteSpecialChar(sb.toString()));
			}
			if(mUser != null){
				mUser.mUserId = (StringUtils.deleteSpecialChar(sb.toString()));
			}
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UIDSession")) {
			mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PrivatePassword")) {
			if(loginReqBean != null){
				// PrivatePassword is cleaned with deleteEnterChar rather than the
				// deleteSpecialChar used for the other fields, and it goes both to an open
				// LoginBean and to the bean itself.
				loginReqBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
			}
			mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ProtectPassword")) {
			if(loginReqBean != null){
				loginReqBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
			}
			mBean.mProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IDNO")) {
			// The fields from IDNO through ActivateType write to mUser without a null check, so
			// these elements are expected only between the User start and end tags.
			mUser.mIdNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Name")) {
			mUser.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Age")) {
			mUser.mAge = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("VoiceUrl")) {
			mUser.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("NickName")) {
			mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("MobileNo")) {
			mUser.mMobileNo = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ContactTel")) {
			mUser.mContactTel = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Email")) {
			mUser.mEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("BirthDay")) {
			mUser.mBirthDay = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Address")) {
			mUser.mAddress = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("PostCode")) {
			mUser.mPostCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("CityId")) {
			mUser.mCityId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Position")) {
			mUser.mPosition = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Hobby")) {
			mUser.mHobby = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("CompanyId")) {
			mUser.mCompanyId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Occupation")) {
			mUser.mOccupation = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("Company")) {
			mUser.mCompany = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("College")) {
			mUser.mCollege = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("IconUrl")) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("OnSelfData")) {
			mUser.mOnSelfData = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("BindPhoneNum")) {
			mUser.mBindPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("BindEmail")) {
			mUser.mBindEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("BindSinaAccount")) {
			mUser.mBindSinaAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("CustomItems")) {
			mUser.mCustomWords = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("EmailActive")) {
			mUser.mBindEmailStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("PhoneActive")) {
			mUser.mBindPhoneNumStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ActivateType")) {
			mUser.mUserStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("User")) {
			// Attaching the user and clearing mUser stops later Mood and UserID values from
			// reaching it; a second User element would replace the first on the bean.
			mBean.mUser = mUser;
			mUser = null;
			sb.setLength(0);
		}
		else if (qName.equals("UserName")) {
			// UserName and LoginSession are kept only when a LoginBean is open. The LoginBean
			// fields that follow, Time through Password, have no such check and expect to sit
			// inside one.
			if(loginReqBean != null){
				loginReqBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			}
			sb.setLength(0);
		}
		else if (qName.equals("LoginSession")) {
			if(loginReqBean != null){
				loginReqBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
			}
			sb.setLength(0);
		}  else if (qName.equals("Time")) {
			loginReqBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsActivate")) {
			loginReqBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsStop")) {
			loginReqBean.mIsStop = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("RemainTime")) {
			loginReqBean.mRemainTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsFirstLogin")) {
			loginReqBean.mIsFirstLogin = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ServerUrl")) {
			loginReqBean.mServerUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsNewUser")) {
			loginReqBean.mIsNewUser= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AuthCode")) {
			loginReqBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SnsID")) {
			loginReqBean.mSnsID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Password")) {
			loginReqBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(qName.equals("LoginBean")) {
			// The finished LoginBean is attached and the field reset, so later UserID,
			// PrivatePassword and ProtectPassword values reach only the top-level bean.
			mBean.loginReqBean = loginReqBean;
			loginReqBean = null;
			sb.setLength(0);
		} else if (qName.equals("ThirdPartyType")) {
			// Third-party fields go to the Item that is currently open; like the User fields, they
			// expect to sit inside one.
			thirdParty.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ThirdPartyID")) {
			thirdParty.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ThirdPartyUserName")) {
			thirdParty.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ThirdPartyPassword")) {
			thirdParty.mThirdPatryPassword= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(qName.equals("Item")) {
			// Each Item end tag appends one ThirdParty, so the list keeps document order and can
			// hold several entries.
			mBean.thirdParties.add(thirdParty);
			thirdParty = null;
			sb.setLength(0);
		}
		else {
			// Unhandled end tags, Mood included, leave sb as it is and clear preTag. This stops
			// characters from collecting mood text until the next start tag sets preTag again.
			preTag = null;
		}
	}

	/**
	 * Returns the bean built since the last startDocument, holding whichever parts of the response
	 * were seen.
	 */
	@Override
	protected LoginByUidAndSesIdBean getParseResult() {
		return mBean;
	}
}
