/*
 * Reads an account-status reply into a QueryAccountStatusBean. After the base class has handled
 * any header tag, RtnCode, UserID, IsActivate and IsStop are copied from the body as cleaned
 * strings, and </Header> attaches the shared Header object.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryAccountStatusBean;

import org.xml.sax.SAXException;

public class QueryAccountStatusHandler extends ParseHandlerEx {
    private QueryAccountStatusBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryAccountStatusBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            // RtnCode is written straight to the field here, where several other handlers go
            // through setRtnCode.
            mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsActivate")) {
            // IsActivate and IsStop are stored as text exactly as cleaned, with no conversion to a
            // boolean.
            mBean.mIsActivate = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsStop")) {
            mBean.mIsStop = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

    }

    @Override
    protected QueryAccountStatusBean getParseResult() {
        return mBean;
    }
}
