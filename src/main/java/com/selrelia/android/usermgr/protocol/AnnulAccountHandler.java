/*
 * Builds an AnnulAccountBean from SAX callbacks, setting the header, return code, user ID,
 * password and reason as their elements close; elements not named here are ignored, and
 * getParseResult returns the bean built in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AnnulAccountBean;

import org.xml.sax.SAXException;

public class AnnulAccountHandler extends ParseHandlerEx {
    private AnnulAccountBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        // A fresh bean per document; mBean is null until this runs.
        mBean = new AnnulAccountBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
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
        } else if (qName.equals("Password")) {
            mBean.mPasswords = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Reason")) {
            mBean.mReason = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected AnnulAccountBean getParseResult() {
        return mBean;
    } // getParseResult()
}
