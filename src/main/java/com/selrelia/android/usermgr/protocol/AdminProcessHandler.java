/*
 * Turns SAX callbacks into an AdminProcessBean, filling the header, return code, user ID and type
 * as each element closes; getParseResult returns the bean created in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AdminProcessBean;

import org.xml.sax.SAXException;

public class AdminProcessHandler extends ParseHandlerEx {
    private AdminProcessBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AdminProcessBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        // These checks are separate ifs, but a qName can equal only one of the literals, so at
        // most one branch runs per element.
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
        // The Type text is stored unconverted in mType.
        if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
       
    }

    protected AdminProcessBean getParseResult() {
        return mBean;
    } // getParseResult()
}
