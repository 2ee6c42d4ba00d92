/*
 * Parses a publish-status reply into a PublishStatusBean holding a list of DynamicItem entries.
 * <Item> opens a new item, the BusinessID and FunctionID end tags fill it, and </Item> appends it
 * to the bean and clears the reference. The header and the RtnCode and UserID fields follow the
 * same path as in the other handlers.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.DynamicItem;
import com.selrelia.android.usermgr.bean.PublishStatusBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublishStautsHandler extends ParseHandlerEx {
    private PublishStatusBean mBean;
    private DynamicItem mDynamicItem;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new PublishStatusBean();
    }

    /**
     * There is no super call, so sb is not emptied at start tags; values rely on the base end-tag
     * flag and the explicit clears below.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("Item".equals(qName)) {
            mDynamicItem = new DynamicItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Item")) {
        	mBean.mDynamicItems.add(mDynamicItem);
        	mDynamicItem = null;
        } else if (qName.equals("BusinessID")) {
        	// Needs an open Item: outside one, mDynamicItem is null and this throws
        	// NullPointerException.
        	mDynamicItem.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
        	sb.setLength(0);
        } else if (qName.equals("FunctionID")) {
        	mDynamicItem.mFunctionId = StringUtils.deleteSpecialChar(sb.toString());
        	sb.setLength(0);
        }
    }

    @Override
    protected PublishStatusBean getParseResult() {
        return mBean;
    }

}
