/*
 * Turns an order-account reply into an OrderAccountBean while a SAX parser walks it. startDocument
 * lets the base class reset its buffer and header, then makes a fresh bean. Each end tag first
 * passes through the base class, which fills header fields. The collected text of a known body
 * element is then copied into the bean, and the header object itself is attached when </Header>
 * closes.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.OrderAccountBean;

import org.xml.sax.SAXException;

public class OrderAccountHandler extends ParseHandlerEx {
    private OrderAccountBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new OrderAccountBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        super.endElement(uri, localName, qName);

        // By now the base class has filled mHeader from this element's child tags, so the bean
        // gets the complete header object here.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderUserID")) {
            mBean.mOrderUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderPassword")) {
            mBean.mOrderPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderPrivatePassword")) {
            mBean.mOrderPrivatePassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderProtectPassword")) {
            mBean.mOrderProtectedPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    /**
     * Null until startDocument runs, and each new document replaces the bean, so take the result
     * before the handler parses again.
     */
    @Override
    protected OrderAccountBean getParseResult() {
        return mBean;
    }
}
