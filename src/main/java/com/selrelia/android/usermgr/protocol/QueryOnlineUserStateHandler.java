/*
 * Reads an online-user-state reply into a QueryOnlineUserStateBean. After the base class has
 * handled header tags, RtnCode, UserID and the UsersSate element are copied from the body, and
 * </Header> attaches the filled Header.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryOnlineUserStateBean;

import org.xml.sax.SAXException;

public class QueryOnlineUserStateHandler extends ParseHandlerEx {
    private QueryOnlineUserStateBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryOnlineUserStateBean();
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
        } else if (qName.equals("UsersSate")) {
            mBean.mUsersSate = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

    }

    @Override
    protected QueryOnlineUserStateBean getParseResult() {
        return mBean;
    }
}
