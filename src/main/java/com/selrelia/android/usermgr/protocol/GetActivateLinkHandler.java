/*
 * Fills a GetActivateLinkBean from a flat XML reply: each end tag goes to ParseHandlerEx first,
 * then the buffered text of Header, RtnCode, UserID or ActivateType is copied into the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetActivateLinkBean;

import org.xml.sax.SAXException;

/**
 * 请求激活连接接口解析类
 * @ClassName: GetActivateLinkHandler.java 
 *
 */
public class GetActivateLinkHandler extends ParseHandlerEx{

	private GetActivateLinkBean mBean;
	
	public void startDocument() throws org.xml.sax.SAXException{
		super.startDocument();
		mBean = new GetActivateLinkBean();
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("ActivateType")) {
			// The text left by deleteSpecialChar must be a decimal int; anything else, including
			// empty text, makes Integer.parseInt throw NumberFormatException out of endElement.
			mBean.mActivateType = Integer.parseInt(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
	}

	@Override
	protected GetActivateLinkBean getParseResult() {
		return mBean;
	}

}
