/*
 * Reads a user-icon change message into a ModUserIconBean created in startDocument. After the
 * parent's endElement, each closing Header, RtnCode, UserID, IconUrl or FileType tag moves the
 * text from sb, cleaned by deleteSpecialChar, into the bean and clears sb.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModUserIconBean;

import org.xml.sax.SAXException;

public class ModUserIconHandler  extends ParseHandlerEx{
	private ModUserIconBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModUserIconBean();
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {		
			// Header is filled by the parent class; here it is only attached to the bean.
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IconUrl")) {
			mBean.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FileType")) {
			mBean.mFileType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	@Override
	protected ModUserIconBean getParseResult() {
		return mBean;
	}

}
