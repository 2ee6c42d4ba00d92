/*
 * Fills a new ZalreLorSecurityBean for each document from closing tags and returns it through
 * getParseResult; ParseHandlerEx sees each closing tag before this handler reads sb.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ZalreLorSecurityBean;

import org.xml.sax.SAXException;

/**
 * Reads a reply carrying email address, subject and content into ZalreLorSecurityBean, plus the
 * header and return code.
 */
public class ZalreLorSecurityHandler extends ParseHandlerEx {
	private ZalreLorSecurityBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ZalreLorSecurityBean();
	}
	
	/**
	 * UserEmail, EmailContent and Subject map to mUserEmail, mEmailContent and mSubject. Each
	 * value is cleaned with deleteSpecialChar, and sb is emptied after it is stored so the next
	 * element starts with an empty buffer.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserEmail")) {
			mBean.mUserEmail = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("EmailContent")) {
			mBean.mEmailContent = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Subject")) {
			mBean.mSubject = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected ZalreLorSecurityBean getParseResult() {
		return mBean;
	}
}
