/*
 * Reads a device login-state reply into a QueryDeviceLoginStateBean. It takes RtnCode and the
 * login device's id, type and state from the body after the base class has handled the header
 * tags.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryDeviceLoginStateBean;

import org.xml.sax.SAXException;

public class QueryDeviceLoginStateHandler extends ParseHandlerEx {
    private QueryDeviceLoginStateBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryDeviceLoginStateBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        super.endElement(uri, localName, qName);

        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        }

        if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        }

        // The body uses LoginDeviceId and LoginDeviceType, names the base class does not match, so
        // these reach the bean without overwriting the header's DeviceId or DeviceType.
        if (qName.equals("LoginDeviceId")) {
            mBean.mDeviceId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("LoginDeviceType")) {
            mBean.mDeviceType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("LoginState")) {
            mBean.mLoginState = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

    }

    /**
     * Null until startDocument has run.
     */
    @Override
    protected QueryDeviceLoginStateBean getParseResult() {
        return mBean;
    }
}
