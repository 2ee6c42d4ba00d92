/*
 * Maps a reply keyed by a KuPan token into a GetUserInfoByKuPanTokenBean. For each closing tag,
 * the parent runs first, and then a matching branch stores the cleaned text of sb in the bean and
 * clears sb. Tag order is not checked, so a repeated element overwrites the earlier value.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetUserInfoByKuPanTokenBean;

import org.xml.sax.SAXException;

public class GetUserInfoByKuPanTokenHandler extends ParseHandlerEx {

	private GetUserInfoByKuPanTokenBean mBean;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetUserInfoByKuPanTokenBean();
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
		}  else if (qName.equals("KuPanToken")) {
			mBean.mKupanToken = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Acount")) {
			mBean.mUserAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("IsVip")) {
			// IsVip is kept as the raw string and is not parsed to a boolean.
			mBean.mIsVip = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected GetUserInfoByKuPanTokenBean getParseResult() {
		return mBean;
	}


}
