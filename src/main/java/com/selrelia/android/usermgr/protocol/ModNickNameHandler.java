/*
 * Turns a nickname-change message into a ModNickNameBean. startDocument makes a fresh bean for
 * each parse; endElement first calls the parent, then copies the text gathered in the inherited
 * sb, cleaned by StringUtils.deleteSpecialChar, into the field matching the closing tag and clears
 * sb. getParseResult hands the bean back to Message.getParseResult.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModNickNameBean;

import org.xml.sax.SAXException;

public class ModNickNameHandler extends ParseHandlerEx {
	private ModNickNameBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModNickNameBean();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			// Header takes the mHeader inherited from ParseHandlerEx; other tags not listed here
			// leave sb as it is.
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NickName")) {
			mBean.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected ModNickNameBean getParseResult() {
		return mBean;
	}

}
