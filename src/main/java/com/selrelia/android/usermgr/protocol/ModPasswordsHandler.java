/*
 * Fills a ModPasswordReqBean from a password-change message: Header, RtnCode, UserID, NewPassword,
 * OldPassword, LinkCode and Type. startDocument makes a new bean each time, so every parse gets
 * its own result. endElement runs the parent's handling first, then stores the text gathered in sb
 * into the field matching the closing tag.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModPasswordReqBean;

import org.xml.sax.SAXException;

public class ModPasswordsHandler extends ParseHandlerEx {
	private ModPasswordReqBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModPasswordReqBean();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Each branch cleans the gathered text with StringUtils.deleteSpecialChar and resets sb so
		// the next element starts empty; tags not listed leave sb as it is.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NewPassword")) {
			mBean.mNewPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("OldPassword")) {
			mBean.mOldPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("LinkCode")) {
			mBean.mLinkCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Type")) {
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected ModPasswordReqBean getParseResult() {
		return mBean;
	}

}
