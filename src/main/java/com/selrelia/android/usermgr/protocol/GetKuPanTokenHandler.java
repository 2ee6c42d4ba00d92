/*
 * Maps a KuPanToken reply into a GetKuPanTokenBean: endElement copies the cleaned text of each
 * known flat tag into the matching bean field and empties sb, and getParseResult returns that
 * bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetKuPanTokenBean;

import org.xml.sax.SAXException;

public class GetKuPanTokenHandler extends ParseHandlerEx {

	private GetKuPanTokenBean	mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh bean per document keeps fields from an earlier parse out of the result.
		mBean = new GetKuPanTokenBean();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The superclass handles the element first; the branches then read and clear sb.
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Password")) {
			mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserName")) {
			mBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsValid")) {
			// IsValid and IsCheckPwd stay as cleaned strings; nothing here converts them to
			// booleans.
			mBean.mIsValid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsCheckPwd")) {
			mBean.mIsCheckPwd = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("KuPanToken")) {
			mBean.mKupanToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Url")) {
			mBean.mUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AppVn")) {
			// AppVn fills mAppVersion. A tag that appears twice keeps its last value, since each
			// match overwrites the field.
			mBean.mAppVersion = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetKuPanTokenBean getParseResult() {
		return mBean;
	}
}
