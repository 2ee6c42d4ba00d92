/*
 * Collects users for a label into a GetInfoByLabelNameBean. An Item start opens a LabelUser,
 * UserID and NickName fill it, and closing Item appends it to lUsers. BusinessID and LabelName go
 * to the bean itself, and each closed element's text is cleaned, stored and then cleared from sb.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.GetInfoByLabelNameBean;
import com.selrelia.android.usermgr.bean.LabelUser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetInfoByLabelNameHandler extends ParseHandlerEx {

	private GetInfoByLabelNameBean	mBean;

	private LabelUser				labelUser;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetInfoByLabelNameBean();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (qName.equals("Item")) {
			// The user is created before the superclass sees the start tag.
			labelUser = new LabelUser();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}

		// These are separate ifs rather than else-if; since the tag names differ, at most one
		// matches per call.
		if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}

		// UserID and NickName write to labelUser, so they must appear inside an Item.
		if (qName.equals("UserID")) {
			labelUser.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

		if (qName.equals("BusinessID")) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

		if (qName.equals("NickName")) {
			labelUser.mNickName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

		if (qName.equals("LabelName")) {
			mBean.mLableName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

		if (qName.equals("Item")) {
			mBean.lUsers.add(labelUser);
			labelUser = null;
			sb.setLength(0);
		}
	}

	@Override
	protected GetInfoByLabelNameBean getParseResult() {
		return mBean;
	}
}
