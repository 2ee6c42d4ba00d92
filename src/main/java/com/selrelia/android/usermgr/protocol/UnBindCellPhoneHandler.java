/*
 * SAX handler that builds an UnbindCellPhoneBean from an unbind response. The bean is created in
 * startDocument, filled tag by tag in endElement from the cleaned text in sb, and returned by
 * getParseResult. startDocument must come first, or the branches would write into a null mBean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UnbindCellPhoneBean;

import org.xml.sax.SAXException;

public class UnBindCellPhoneHandler extends ParseHandlerEx {

	private UnbindCellPhoneBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UnbindCellPhoneBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// The superclass handles the end tag first, so the Header branch copies mHeader as the
		// base class leaves it.
		super.endElement(uri, localName, name);

		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if(name.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("AccountName")) {
			mBean.mAccountName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("AccountType")) {
			mBean.mAccountType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UnbindCellPhoneBean getParseResult() {
		return mBean;
	}
}
