/*
 * Fills a GetLotteryInfoBean from a lottery info reply: each known tag's cleaned text goes into
 * its field, sb is emptied after each, and getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetLotteryInfoBean;

import org.xml.sax.SAXException;

public class GetLotteryInfoHandler extends ParseHandlerEx {

	private GetLotteryInfoBean	mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		// Created per document so values from a previous parse do not carry over.
		mBean = new GetLotteryInfoBean();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			// Header takes mHeader rather than buffered text.
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("Account")) {
			mBean.mAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Version")) {
			mBean.mVersion = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ChannelID")) {
			mBean.mChannelId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("AppID")) {
			mBean.mAppId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("ImgMD5")) {
			// ImgMD5 goes into mMD5OfImg and BackGroundImg into mBackGroundImg; both are kept as
			// plain strings.
			mBean.mMD5OfImg = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BackGroundImg")) {
			mBean.mBackGroundImg = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected GetLotteryInfoBean getParseResult() {
		return mBean;
	}
}
