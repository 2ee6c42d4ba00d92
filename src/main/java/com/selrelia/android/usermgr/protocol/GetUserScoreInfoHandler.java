/*
 * Converts a user score reply into a GetUserScoreInfoBean. After the parent processes each closing
 * tag, one of seven tag names picks the bean field. Header copies mHeader, and RtnCode, UserID,
 * BusinessID, Type, Score and Title copy the cleaned sb text. Matched branches clear sb, and a new
 * bean is made for each document in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserScoreInfoBean;

import org.xml.sax.SAXException;

public class GetUserScoreInfoHandler extends ParseHandlerEx {

	private GetUserScoreInfoBean mBean;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetUserScoreInfoBean();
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
		} else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Score")) {
			// Score is kept as a string. No numeric check happens here, so an empty or non-numeric
			// value passes through as it is.
			mBean.mScore = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Title")) {
			mBean.mTitle = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected GetUserScoreInfoBean getParseResult() {
		return mBean;
	}

}
