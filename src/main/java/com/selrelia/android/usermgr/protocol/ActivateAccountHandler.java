/*
 * Builds an ActivateAccountBean from SAX callbacks over an XML document, filling the header,
 * return code and user ID as their elements close; getParseResult hands back the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ActivateAccountBean;

import org.xml.sax.SAXException;

public class ActivateAccountHandler extends ParseHandlerEx {
    private ActivateAccountBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        // A new bean per document keeps the results of separate parses apart; mBean is null until
        // this runs, so getParseResult before any parse returns null.
        mBean = new ActivateAccountBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        }
        if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        }
        if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected ActivateAccountBean getParseResult() {
        return mBean;
    } // getParseResult()
}
