/*
 * Parses the property update response into a setPropertyBean with scalar fields plus a list of
 * PropertyItem name/value pairs. Opening Item creates mItem, PropertyName and PropertyValue fill
 * it, and closing Item appends it to mPropertyItems. Every closing tag goes to the superclass
 * first. The cleaned sb text is then stored under the matching field, and sb is cleared after each
 * match.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.PropertyItem;
import com.selrelia.android.usermgr.bean.setPropertyBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 完善个人属性响应
 */

public class setPropertyHandler extends ParseHandlerEx {

	private setPropertyBean mBean;
	/**
	 * Non-null only between an Item's opening and closing tags.
	 */
	private PropertyItem mItem;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mBean = new setPropertyBean();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Item".equalsIgnoreCase(qName)) {
			mItem = new PropertyItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// These are separate ifs rather than an else-if chain, but each tests a different name, so
		// at most one branch runs per tag and their order does not matter.
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}
		if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}
		if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("StartTime")) {
			mBean.mStartTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("EndTime")) {
			mBean.mEndTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("BusinessID")) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("ComPwd")) {
			mBean.mComPwd = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("PropertyType")) {
			mBean.mPropertyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("PropertyName")) {
			// This write has no null check, so it depends on an enclosing Item having created
			// mItem; PropertyValue below does the same.
			mItem.mPropertyName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("PropertyValue")) {
			mItem.mPropertyValue = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
		if (qName.equals("Item")) {
			// The item is appended and then released; the next Item opening creates a fresh
			// object, so each list entry is distinct.
			mBean.mPropertyItems.add(mItem);
			mItem = null;
			sb.setLength(0);
		}
	}

	@Override
	protected setPropertyBean getParseResult() {
		return mBean;
	}

}
