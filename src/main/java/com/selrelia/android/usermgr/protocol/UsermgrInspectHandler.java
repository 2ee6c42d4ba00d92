/*
 * Parses the online-device response into a UsermgrPushInspectBean that holds a list of Item
 * entries. Each opening Item creates mItem and sets both gating flags. UserID, Session and
 * DeviceType then fill that item, and the closing Item appends it to mBean.mItems, clears the
 * flags and drops the reference. Header elements are delegated to the superclass through the
 * mHeaderEnd flag, as in the other handlers. Captured text comes from the inherited sb buffer,
 * which is cleared after each handled tag.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Item;
import com.selrelia.android.usermgr.bean.UsermgrPushInspectBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 在线设备查询
 */

public class UsermgrInspectHandler extends ParseHandlerEx {

    private UsermgrPushInspectBean mBean;
    /**
     * Both flags are true only from an Item's opening tag to its closing tag, and they gate the
     * UserID and Session writes into mItem.
     */
    private boolean isItemSession;
    private boolean isItemUserID;
    private Item mItem;
    // false while parsing inside the Header element
    private boolean mHeaderEnd = true;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new UsermgrPushInspectBean();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Each Item opening replaces mItem, so values from a previous unclosed item are not
        // carried over.
        if ("Item".equalsIgnoreCase(qName)) {
            mItem = new Item();
            isItemSession = true;
            isItemUserID = true;
        } else if ("Header".equalsIgnoreCase(qName)) {
            mHeaderEnd = false;
        } else if ("Body".equalsIgnoreCase(qName)) {
            mHeaderEnd = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (!mHeaderEnd) {
            super.endElement(uri, localName, qName);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            // A UserID outside any Item is dropped, but sb is still cleared below so its text does
            // not leak into the next element.
            if (isItemUserID) {
                mItem.mUserID = StringUtils.deleteSpecialChar(sb.toString());
            }
            sb.setLength(0);
        } else if (qName.equals("Session")) {
            if (isItemSession) {
                // Sessions are appended, so an Item containing two Session elements ends up with
                // both, in document order.
                mItem.mSessions.add(StringUtils.deleteSpecialChar(sb.toString()));
            }
            sb.setLength(0);
        } else if (qName.equals("DeviceType")) {
            // Unlike UserID and Session, this write has no flag check, so it relies on an
            // enclosing Item having created mItem.
            mItem.mDeviceType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Item")) {
            // The item is added before the reference is nulled; the next Item opening allocates a
            // fresh object, so list entries are never shared.
            mBean.mItems.add(mItem);
            isItemSession = false;
            isItemUserID = false;
            mItem = null;
            sb.setLength(0);
        }
    }

    @Override
    protected UsermgrPushInspectBean getParseResult() {
        return mBean;
    }
}
