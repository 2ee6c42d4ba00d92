/*
 * Builds a QueryThirdPartyAccountBean from SAX events, with one ThirdParty per Item element
 * collected into mAccountList. startDocument must run first to create the bean. endElement then
 * routes each element's text from the inherited buffer sb to the bean or to the open ThirdParty
 * and clears sb. Header comes from the inherited mHeader.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryThirdPartyAccountBean;
import com.selrelia.android.usermgr.bean.ThirdParty;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Handlers for parsing QueryThirdPartyAccountBean */
public class QueryThirdPartyAccountHandler extends ParseHandlerEx {

	private QueryThirdPartyAccountBean mBean;
	/**
	 * The account being filled between an Item start tag and its end tag; it is reset to null once
	 * added.
	 */
	private ThirdParty mParty;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new QueryThirdPartyAccountBean();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if ("Item".equalsIgnoreCase(name)) {
			mParty = new ThirdParty();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		super.endElement(uri, localName, name);
		if(name.equals("Header")) {

			mBean.setHeader(mHeader);
			sb.setLength(0);

		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);

		} else if (name.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("ThirdPartyType")) {
			// The ThirdParty fields need an enclosing Item, because mParty is null outside one.
			mParty.mThirdPartyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("ThirdPartyID")) {
			mParty.mThirdPartyID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("ThirdPartyUserName")) {
			mParty.mThirdPartyUserName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("ThirdPartyPassword")) {
			mParty.mThirdPatryPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("Item")) {
			// Each Item end tag appends the current ThirdParty, so accounts keep document order.
			mBean.mAccountList.add(mParty);
			mParty = null;
			sb.setLength(0);
		}
	}

	@Override
	protected QueryThirdPartyAccountBean getParseResult() {
		return mBean;
	}

}
