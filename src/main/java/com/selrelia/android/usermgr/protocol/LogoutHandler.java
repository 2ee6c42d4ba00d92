/*
 * Turns a SAX logout response into one LogoutReqBean: startDocument creates it, endElement stores
 * the cleaned sb text for each recognised tag and empties sb, and getParseResult returns it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.LogoutReqBean;

import org.xml.sax.SAXException;

/**
 * 文件描述：解析应答报文XML数据。
 **/
public class LogoutHandler extends ParseHandlerEx {

	private LogoutReqBean mBean;

	public LogoutHandler() {

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new LogoutReqBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class sees each end tag first; tags are matched case-sensitively and regardless
		// of nesting, and any others leave sb as it is.
		super.endElement(uri, localName, qName);

		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Session")) {
			mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}else if (qName.equals("AppID")) {
			mBean.mAppid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	/**
	 * The header's session replaces any Session element value, so mHeader must be set when this is
	 * called.
	 */
	@Override
	protected LogoutReqBean getParseResult() {
		//session 取自报文头
		mBean.mSession = mHeader.mSession; 
		return mBean;
	}
}
