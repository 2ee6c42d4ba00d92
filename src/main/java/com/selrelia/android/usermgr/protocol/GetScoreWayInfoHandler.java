/*
 * Turns an XML reply into a GetScoreWayInfoBean that holds header data, a return code, a business
 * id, a type and a list of score tactics. startDocument makes a fresh bean, and startElement opens
 * a new ScoreTacticBean at each st tag. endElement copies the text buffered in sb, passed through
 * StringUtils.deleteSpecialChar, either into the bean or into the open tactic, and then empties
 * sb. The tactic is appended to mBean.mScoreTactic when its st element closes, so the result has
 * one list entry per st element, in document order.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetScoreWayInfoBean;
import com.selrelia.android.usermgr.bean.ScoreTacticBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetScoreWayInfoHandler extends ParseHandlerEx {

	private GetScoreWayInfoBean mBean;
	/**
	 * The tactic being filled. It is non-null only between the start and the end of an st element.
	 */
	private ScoreTacticBean mScoreInfo;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetScoreWayInfoBean();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("st".equalsIgnoreCase(qName)) {
			mScoreInfo = new ScoreTacticBean();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The parent class handles the tag first. The branches below then read its mHeader and the
		// buffered sb.
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}  else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}  else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("st")) {
			// The cs, if, sn, in, stn and ls branches write into mScoreInfo, so those tags must
			// sit inside an st element. Outside one, mScoreInfo is null.
			mBean.mScoreTactic.add(mScoreInfo);
			mScoreInfo = null;
			sb.setLength(0);
		}  else if (qName.equals("cs")) {
			mScoreInfo.mCurrentScore = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("if")) {
			mScoreInfo.mIsFinish = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("sn")) {
			mScoreInfo.mScoreName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("in")) {
			mScoreInfo.mIsNew = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("stn")) {
			mScoreInfo.mScoreTransName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if ((qName.equals("ls"))) {
			mScoreInfo.mLimitScore = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected GetScoreWayInfoBean getParseResult() {
		return mBean;
	}

}
