/*
 * Turns a SAX parse of a company user list reply into a GetCompanyUserInfoBean. startDocument
 * makes a fresh bean, and startElement opens a UserInfoBean whenever a UserInfo element begins.
 * endElement copies each closed element's text, cleaned by StringUtils.deleteSpecialChar, into
 * either the reply bean or the open user. Closing UserInfo appends that user to mUsers, so users
 * keep document order.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetCompanyUserInfoBean;
import com.selrelia.android.usermgr.bean.UserInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCompanyUserInfoHandler extends ParseHandlerEx {

	private GetCompanyUserInfoBean	mBean;

	private UserInfoBean infoBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		// A new bean per document keeps values from an earlier parse with the same handler out of
		// the result.
		mBean = new GetCompanyUserInfoBean();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Both this check and the closing UserInfo check ignore case, while every other tag must
		// match exactly.
		if ("UserInfo".equalsIgnoreCase(qName)) {
			infoBean = new UserInfoBean();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		} else if (qName.equals("RtnCode")) {
			// Each branch reads the text gathered in sb and then empties it, so the next element's
			// value starts from an empty buffer.
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Cid")) {
			mBean.mCid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("TimeMark")) {
			// Long.parseLong throws NumberFormatException for empty or non-numeric text, and that
			// exception leaves endElement; Count, Time and ID behave the same way.
			mBean.mTimeMark = Long.parseLong(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Type")) {
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Count")) {
			mBean.mCount = Integer.parseInt(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Search")) {
			mBean.mSearch = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("GetIsBind")) {
			mBean.mGetIsBind = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BindEmail")) {
			// The branches from here to Status write into infoBean, which exists only between a
			// UserInfo start and end, so these tags are expected inside UserInfo.
			infoBean.bindEmail  = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("DepartMent")) {
			infoBean.departMent = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Email")) {
			infoBean.email = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsBind")) {
			infoBean.isBind = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("JobNum")) {
			infoBean.jobNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0); 
		} else if (qName.equals("Name")) {
			infoBean.name = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PhoneNum")) {
			infoBean.phoneNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Time")) {
			infoBean.time = Long.parseLong(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("ID")) {
			infoBean.ID = Long.parseLong(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			infoBean.uid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Status")) {
			// The Status text is stored in the user's type field.
			infoBean.type = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase("UserInfo")) {
			mBean.mUsers.add(infoBean);
			// After the user is added, later user fields need a new UserInfo start.
			infoBean = null;
			sb.setLength(0);
		} 
	}

	@Override
	protected GetCompanyUserInfoBean getParseResult() {
		return mBean;
	}
}
