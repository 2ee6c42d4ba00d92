/*
 * Fills an InspectAuthCodeCellBean from an auth-code check reply. Header comes from the parent's
 * mHeader. RtnCode, UserID, AuthCode and Type come from the cleaned text in sb, which is emptied
 * after each match. The parent's endElement runs first for every tag.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.InspectAuthCodeCellBean;

import org.xml.sax.SAXException;

public class InspectAuthCodeCellHandler extends ParseHandlerEx {

	private InspectAuthCodeCellBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new InspectAuthCodeCellBean();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}  else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}  else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("AuthCode")) {
			mBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Type")) {
			// Type is a top-level bean field here and is stored as text, with no parsing.
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected InspectAuthCodeCellBean getParseResult() {
		return mBean;
	}

}
