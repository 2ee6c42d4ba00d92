/*
 * SAX handler that builds an UpdateUserVersionBean from a response, keeping the header, the return
 * code and the business id (stored in mBusId). startDocument must run before endElement, which
 * writes into the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UpdateUserVersionBean;

import org.xml.sax.SAXException;

public class UpdateUserVersionBeanHandler extends ParseHandlerEx {

	private UpdateUserVersionBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UpdateUserVersionBean();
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
		} else if(name.equals("BusinessID")){
			mBean.mBusId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
       
	}

	protected UpdateUserVersionBean getParseResult() {
		return mBean;
	}
}
