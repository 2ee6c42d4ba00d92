/*
 * Parses a user-id query response into a QueryUserIdBean. The UserIds text is stored on the bean
 * itself. Each Item element becomes a CreateIdItem holding Account, Type and UserID, which is
 * appended to items when the Item closes. Items are created in startElement before the base class
 * sees the tag, and endElement reads each element's text from the inherited buffer sb and then
 * clears it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CreateIdItem;
import com.selrelia.android.usermgr.bean.QueryUserIdBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Handlers for parsing QueryUserIdBean */
public class QueryUserIdHandle extends ParseHandlerEx {

	private QueryUserIdBean mBean;
	private CreateIdItem createIdItem;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new QueryUserIdBean();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Item is matched exactly, so a tag with different case opens no item.
		if (name.equals("Item")) {
			createIdItem = new CreateIdItem();
		}
		super.startElement(uri, localName, name, attributes);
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

		} else if (name.equals("UserIds")) {
			mBean.mUserIds = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Account")) {
			// Account, Type and UserID are stored only on the open item, so they must appear
			// inside an Item.
			createIdItem.mAccount = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Type")) {
			createIdItem.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("UserID")) {
			createIdItem.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("Item")) {
			mBean.items.add(createIdItem);
			createIdItem = null;
			sb.setLength(0);
		}
	}

	@Override
	protected QueryUserIdBean getParseResult() {
		return mBean;
	}
}
