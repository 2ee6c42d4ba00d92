package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CommonBean;

import org.xml.sax.SAXException;

/**
 * Parses a response that carries only the header and the return code.
 */
public class CommonBeanHandler extends ParseHandlerEx {
	private CommonBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new CommonBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
	}

	@Override
	protected CommonBean getParseResult() {
		return mBean;
	}
}
