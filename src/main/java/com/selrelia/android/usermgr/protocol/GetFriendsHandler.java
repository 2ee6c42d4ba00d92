/*
 * Reads a friends list reply into a GetFriendsBean. startDocument creates the bean, and
 * startElement opens a CoolUser when that element begins. endElement writes each closed element's
 * cleaned text either to the bean or to that open user, clearing sb afterwards. Closing CoolUser
 * appends the user to mUsers and drops the reference, and getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CoolUser;
import com.selrelia.android.usermgr.bean.GetFriendsBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFriendsHandler extends ParseHandlerEx {

	private GetFriendsBean	mBean;
	
	private CoolUser mUser;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetFriendsBean();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if ("CoolUser".equalsIgnoreCase(qName)) {
			// Only the CoolUser start is acted on; other start tags are ignored here.
			mUser = new CoolUser();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			// Each UserID appends to the list, so repeated or duplicate IDs are all kept in order.
			mBean.mUserIds.add(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("CoolUser")) {
			mBean.mUsers.add(mUser);
			// After this, user fields need a new CoolUser start, since mUser stays null until
			// then.
			mUser = null;
			sb.setLength(0);
		} else if (qName.equals("CoolUserID")) {
			// The branches from here down write to mUser, so these tags are expected inside a
			// CoolUser element.
			mUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AccountId")) {
			mUser.mAccountId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NickName")) {
			mUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Sex")) {
			mUser.mSex = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Mood")) {
			mUser.mMood = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IconUrl")) {
			mUser.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SnsID")) {
			mUser.mSnsId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BindPhoneNum")) {
			mUser.mBindPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BindEmail")) {
			mUser.mBindEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BindSinaAccount")) {
			mUser.mBindSinaAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("EmailActive")) {
			// Some tags map to fields with other names: EmailActive and PhoneActive fill the bind
			// status fields, and ActivateType fills accountStatus.
			mUser.mBindEmailStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PhoneActive")) {
			mUser.mBindPhoneNumStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SelfNum")) {
			mUser.mSelfNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ActivateType")) {
			mUser.accountStatus = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SelfEmail")) {
			mUser.mSelfEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetFriendsBean getParseResult() {
		return mBean;
	}
}
