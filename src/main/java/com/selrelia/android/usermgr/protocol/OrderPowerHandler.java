/*
 * Builds an OrderPowerBean from an order-power reply during SAX parsing. startDocument creates the
 * bean after the base reset. Each end tag goes through the base class for header fields before the
 * body elements RtnCode, UserID, OrderUserID, OrderType and FunctionID are copied in. RtnCode goes
 * through the setter, while the other fields are assigned directly.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.OrderPowerBean;

import org.xml.sax.SAXException;

public class OrderPowerHandler extends ParseHandlerEx {
    private OrderPowerBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new OrderPowerBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        super.endElement(uri, localName, qName);

        // The header is attached by reference once all of its child tags have been parsed.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderUserID")) {
            mBean.mOrderUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OrderType")) {
            mBean.mOrderType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("FunctionID")) {
            mBean.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

    }

    @Override
    protected OrderPowerBean getParseResult() {
        return mBean;
    }
}
