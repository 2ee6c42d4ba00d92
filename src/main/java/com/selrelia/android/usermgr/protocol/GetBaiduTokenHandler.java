/*
 * Fills a GetBaiDuTokenBean from a flat XML reply: after ParseHandlerEx sees each end tag, the
 * buffered text of a known tag is copied into the matching bean field and sb is cleared.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetBaiDuTokenBean;

import org.xml.sax.SAXException;

/**
 * 获取BaiduToken的解析类
 * 
 * @ClassName: GetBaiduTokenHandler.java
 * 
 */
public class GetBaiduTokenHandler extends ParseHandlerEx {

	private GetBaiDuTokenBean mBean;

	public void startDocument() throws org.xml.sax.SAXException {
		super.startDocument();
		mBean = new GetBaiDuTokenBean();
	}

	/**
	 * Matching is exact and case-sensitive, and only the first equal name in the chain runs, each
	 * branch resetting sb so its text does not carry into the next element.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Password")) {
			mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("UserName")) {
			mBean.mUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IsValid")) {
			// IsValid is stored as text, with no conversion to a boolean.
			mBean.mIsValid = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BaiduToken")) {
			mBean.mBaiduToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Ftoken")) {
			mBean.mFreshToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SessionKey")) {
			mBean.mSessionKey = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("SessionSecret")) {
			mBean.mSessionSecret = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetBaiDuTokenBean getParseResult() {
		return mBean;
	}

}
