/*
 * Builds a BindEmailBean from SAX callbacks, setting the header, return code, user ID, activate
 * type and email address as their elements close; getParseResult returns the bean built in
 * startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.BindEmailBean;

import org.xml.sax.SAXException;

public class BindEmailHandler extends ParseHandlerEx {
    private BindEmailBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new BindEmailBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Each check is a separate if, yet at most one can match a given qName.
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
        // The ActivateType element fills the mActiveType field; the match is exact, so other
        // spellings are skipped.
        if (qName.equals("ActivateType")) {
            mBean.mActiveType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        if (qName.equals("UserEmail")) {
            mBean.mUserEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected BindEmailBean getParseResult() {
        return mBean;
    } // getParseResult()
}
