/*
 * Builds a QuerySettingInfoBean from a SAX event stream. startDocument creates the bean, and
 * startElement opens a PropertyItem for each Item element. endElement copies each known element's
 * text from the inherited buffer sb into the bean or the open item, then clears sb; Header is
 * taken from the inherited mHeader. getParseResult hands back the bean once parsing ends.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.PropertyItem;
import com.selrelia.android.usermgr.bean.QuerySettingInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Handlers for parsing QuerySettingInfoBean */
public class QuerySettingInfoHandler extends ParseHandlerEx {

	private QuerySettingInfoBean mBean;
	/**
	 * The item being filled; it is non-null only between an Item start tag and its end tag.
	 */
	private PropertyItem mItem;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new QuerySettingInfoBean();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Item is matched ignoring case here, while endElement compares tag names exactly.
		if ("Item".equalsIgnoreCase(name)) {
			mItem = new PropertyItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		super.endElement(uri, localName, name);
		if(name.equals("Header")) {

			mBean.setHeader(mHeader);
			// Each matched element clears sb so its text does not run into the next element's
			// value.
			sb.setLength(0);

		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);

		} else if (name.equals("StartTime")) {
			mBean.mStartTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("EndTime")) {
			mBean.mEndTime = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("PropertyType")) {
			mBean.mPropertyType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		} else if (name.equals("PropertyName")) {
			// PropertyName and PropertyValue must sit inside an Item, because mItem is null
			// outside one.
			mItem.mPropertyName = StringUtils.deleteSpecialChar(sb.toString());

			sb.setLength(0);

		} else if (name.equals("PropertyValue")) {
			mItem.mPropertyValue = StringUtils.deleteSpecialChar(sb.toString());

			sb.setLength(0);

		} else if (name.equals("BusinessID")) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);

		}else if (name.equals("Item")) {
			mBean.mPropertyItems.add(mItem);
			mItem = null;
			sb.setLength(0);
		}
	}

	@Override
	protected QuerySettingInfoBean getParseResult() {
		return mBean;
	}
}
