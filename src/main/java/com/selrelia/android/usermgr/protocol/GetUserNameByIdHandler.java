/*
 * Reads a user-name lookup reply into a GetUserNameByIdBean. It stores Header from the parent's
 * mHeader, and it stores RtnCode, UserID and UserName from the cleaned text in sb. The parent's
 * endElement runs first for every tag, and each matched branch empties sb afterwards.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserNameByIdBean;

import org.xml.sax.SAXException;

public class GetUserNameByIdHandler extends ParseHandlerEx {

	private GetUserNameByIdBean mBean;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetUserNameByIdBean();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			// Header takes the parent's mHeader rather than sb. sb is still cleared so header text
			// is not read into the next body value.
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
	protected GetUserNameByIdBean getParseResult() {
		return mBean;
	}

}
