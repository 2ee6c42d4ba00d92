/*
 * Reads a phone-number change message into a ModifyCellPhoneBean made fresh in startDocument.
 * After the parent's endElement, each closing Header, RtnCode, UserID, OldPhoneNum or NewPhoneNum
 * tag moves the text gathered in sb into the bean and clears sb; getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModifyCellPhoneBean;

import org.xml.sax.SAXException;

public class ModifyCellPhoneHandler  extends ParseHandlerEx{
	private ModifyCellPhoneBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModifyCellPhoneBean();
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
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
		} else if (qName.equals("OldPhoneNum")) {
			// The OldPhoneNum and NewPhoneNum tags map to mOldPhoneNumber and mNewPhoneNumber; the
			// cleaning is the same deleteSpecialChar used for every field here.
			mBean.mOldPhoneNumber = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NewPhoneNum")) {
			mBean.mNewPhoneNumber = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	@Override
	protected ModifyCellPhoneBean getParseResult() {
		return mBean;
	}

}
