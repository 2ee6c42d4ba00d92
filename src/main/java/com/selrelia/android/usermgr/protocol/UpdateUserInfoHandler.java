/*
 * SAX handler that fills an UpdateUserInfoBean from an update-user-info response. The bean is made
 * in startDocument, each known end tag stores its cleaned text from sb and clears sb, and
 * getParseResult returns the bean. Type and Value are stored as plain strings, not parsed.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UpdateUserInfoBean;

import org.xml.sax.SAXException;

public class UpdateUserInfoHandler extends ParseHandlerEx {

	private UpdateUserInfoBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UpdateUserInfoBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if(name.equals("Type")) {
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("Value")) {
			mBean.mValue = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if(name.equals("BusinessID")) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UpdateUserInfoBean getParseResult() {
		return mBean;
	}
}
