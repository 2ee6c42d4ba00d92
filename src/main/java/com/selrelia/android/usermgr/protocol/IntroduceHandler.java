/*
 * Turns an introduction reply into an IntroduceBean. After the parent handles each closing tag,
 * Header copies mHeader, and the other known tags copy the cleaned sb text into the bean. TimeMark
 * is the only field parsed to a number. sb is cleared after each match.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.IntroduceBean;

import org.xml.sax.SAXException;

public class IntroduceHandler extends ParseHandlerEx {

	private IntroduceBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new IntroduceBean();
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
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
		}  else if (qName.equals("TimeMark")) {
			// Long.parseLong accepts only an optional sign followed by decimal digits, so "12345"
			// gives 12345L. Empty text, or a value above Long.MAX_VALUE, throws
			// NumberFormatException, which propagates out of endElement.
			mBean.mTimeMark = Long.parseLong(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("IntroId")) {
			mBean.mIntroId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IntroPicUrl")) {
			mBean.mIntroPicUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("IntroDescription")) {
			mBean.mIntroDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}


	@Override
	protected IntroduceBean getParseResult() {
		return mBean;
	}

}
