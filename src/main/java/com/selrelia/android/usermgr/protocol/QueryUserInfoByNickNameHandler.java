/*
 * Parses a user-info-by-nickname response into a QueryUserInfoByNickNameBean that carries
 * bean-level fields (RtnCode, Cid, gtype, a nickname) and one User. startElement records the
 * current tag in preTag and opens a User at each User tag. characters handles Mood text directly,
 * while endElement copies every other known element's text from the inherited buffer sb into the
 * bean or the open User and clears sb. The User is attached to the bean only when its end tag
 * arrives, so with several User elements the last one closed wins.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryUserInfoByNickNameBean;
import com.selrelia.android.usermgr.bean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Handlers for parsing QueryUserInfoByNickNameBean */
public class QueryUserInfoByNickNameHandler extends ParseHandlerEx {

	private QueryUserInfoByNickNameBean mBean;
	private User mUser;
	/**
	 * Set at the first User start tag and never reset, so any NickName after that point goes to
	 * the User instead of the bean.
	 */
	private boolean mbwettenUser = false;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new QueryUserInfoByNickNameBean();
	}

	/**
	 * Name of the most recent start tag, which characters uses to spot Mood text. endElement sets
	 * it to null for tags it does not handle, and Mood is one of these.
	 */
	private String preTag;
	/** True until the first characters call after the most recent start tag. */
	private boolean mFirstTextAfterTag;
	@Override
	public void startElement(String uri, String localName, String name,
							 Attributes attributes) throws SAXException {
		preTag = name;
		mFirstTextAfterTag = true;
		if ("User".equals(name)) {
			// The User-level fields in endElement write into this object, so they must follow a
			// User start tag.
			mUser = new User();
			mbwettenUser = true;
		}
	}

	/**
	 * Mood text bypasses endElement: it is copied raw, without deleteSpecialChar, and only when a
	 * User is open. The first call after the Mood start tag replaces mMood; later calls append to it.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (preTag != null && preTag.equalsIgnoreCase("Mood")){
			if (mUser != null){
				// For example, if the parser delivers Mood text as "hap" then "py", the first call
				// sets mMood to "hap". The second call sees the flag cleared and builds "hap" +
				// "py" = "happy".
				StringBuilder builder = new StringBuilder();
				if (!mFirstTextAfterTag) {
					builder.append(mUser.mMood);
				}
				mFirstTextAfterTag = false;
				mUser.mMood = builder.append(ch, start, length).toString();
				// Clearing sb keeps the Mood text out of the buffer that the next matched
				// endElement reads.
				sb.setLength(0);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		super.endElement(uri, localName, name);
		if(name.equals("Header")) {

			mBean.setHeader(mHeader);
			sb.setLength(0);

		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);

		} else if (name.equals("Cid")) {
			mBean.mCid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("gtype")) {
			mBean.mGType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("UserID")) {
			mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("IDNO")) {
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

		} else if (name.equals("NickName")) {
			// A NickName before any User tag belongs to the bean; after one, it belongs to the
			// User.
			if (mbwettenUser){
				mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			}else {
				mBean.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			}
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

		} else if (name.equals("PostCode")) {
			mUser.mPostCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("CityId")) {
			mUser.mCityId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Position")) {
			mUser.mPosition = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Hobby")) {
			mUser.mHobby = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Occupation")) {
			mUser.mOccupation = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("VoiceUrl")) {
			mUser.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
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
		}else if (name.equals("User")) {
			// mUser is not cleared here, so User fields that appear after this end tag still
			// change the attached User.
			mBean.mUser = mUser;
		}else {
			// Any unmatched end tag, including Mood, clears preTag so text after it is no longer
			// taken as Mood.
			preTag = null;
		}
	}

	@Override
	protected QueryUserInfoByNickNameBean getParseResult() {
		return mBean;
	}
}
