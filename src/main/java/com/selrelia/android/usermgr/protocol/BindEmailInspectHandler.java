/*
 * Builds a BindEmailInspectBean from SAX callbacks, filling the header, return code, user ID and
 * activate type as their elements close; unlike BindEmailHandler it reads no UserEmail element.
 * getParseResult returns the bean built in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.BindEmailInspectBean;

import org.xml.sax.SAXException;

public class BindEmailInspectHandler extends ParseHandlerEx {
    private BindEmailInspectBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        // mBean stays null until this runs, so calling getParseResult before a parse gives null.
        mBean = new BindEmailInspectBean();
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
        if (qName.equals("ActivateType")) {
            mBean.mActiveType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected BindEmailInspectBean getParseResult() {
        return mBean;
    } // getParseResult()
}
