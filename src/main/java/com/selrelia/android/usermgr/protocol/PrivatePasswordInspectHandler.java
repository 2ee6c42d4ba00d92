/*
 * Reads a private-password check reply into a PrivatePasswordInspectBean, with the header filled
 * by the base class and RtnCode, UserID and PrivatePassword taken from the body.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.PrivatePasswordInspectBean;

import org.xml.sax.SAXException;

public class PrivatePasswordInspectHandler extends ParseHandlerEx {
    private PrivatePasswordInspectBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new PrivatePasswordInspectBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PrivatePassword")) {
            // Unlike every other value here, this one is cleaned with StringUtils.deleteEnterChar
            // instead of deleteSpecialChar.
            mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
            sb.setLength(0);
        }

    }

    /**
     * Returns the bean made by the latest startDocument, or null if no document has been parsed
     * yet.
     */
    @Override
    protected PrivatePasswordInspectBean getParseResult() {
        return mBean;
    }
}
