/*
 * Parses the reply to a business registration into a BusinessRegisterBean. startDocument creates
 * the bean, endElement fills in header, return code, user ID and the business ID, name, icon URL
 * and description from their closing tags, and getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.BusinessRegisterBean;

import org.xml.sax.SAXException;

public class BusinessRegisterHandler extends ParseHandlerEx {
	private BusinessRegisterBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new BusinessRegisterBean(); 
	}
	
	/**
	 * Runs the base handling first, then copies and clears sb only for the listed tags; BName,
	 * BIconUrl and BDescription map to mName, mIconUrl and mDescription.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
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
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BName")) {
			mBean.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BIconUrl")) {
			mBean.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BDescription")) {
			mBean.mDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected BusinessRegisterBean getParseResult() {
		return mBean;
	}
}
