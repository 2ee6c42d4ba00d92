/*
 * Parses an SMS channel reply into a GetSmsChannelNumBean. After the parent handles each closing
 * tag, the text buffered in sb is passed through StringUtils.deleteSpecialChar and stored in the
 * field matching the tag, and then sb is emptied so the next element starts from nothing. Tags not
 * listed leave sb as the parent left it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetSmsChannelNumBean;

import org.xml.sax.SAXException;

public class GetSmsChannelNumHandler extends ParseHandlerEx {

	private GetSmsChannelNumBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetSmsChannelNumBean();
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
		}  else if (qName.equals("SendSmsNum")) {
			mBean.mSendSmsNum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("SmsNum")) {
			// The whole SmsNum text goes into mSmsNums as one string. A repeated SmsNum element
			// replaces the earlier value.
			mBean.mSmsNums = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Operator")) {
			mBean.mOperator = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Imsi")) {
			mBean.mImsi = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected GetSmsChannelNumBean getParseResult() {
		return mBean;
	}

}
