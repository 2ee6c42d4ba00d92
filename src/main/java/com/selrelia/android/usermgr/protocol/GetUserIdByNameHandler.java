/*
 * Fills a GetUserIdByNameBean from an XML reply. The parent handles each closing tag first. Then
 * Header copies mHeader, and RtnCode, UserID and UserName each copy their cleaned sb text into the
 * bean and reset sb. A new bean is made in startDocument, so values do not carry over between
 * documents.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserIdByNameBean;

import org.xml.sax.SAXException;

public class GetUserIdByNameHandler extends ParseHandlerEx {

	private GetUserIdByNameBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetUserIdByNameBean();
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
		}  else if (qName.equals("UserName")) {
			mBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected GetUserIdByNameBean getParseResult() {
		return mBean;
	}

}
