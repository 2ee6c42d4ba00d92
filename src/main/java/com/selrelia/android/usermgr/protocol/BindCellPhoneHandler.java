/*
 * Builds a BindCellPhoneBean from SAX callbacks, taking the header, return code, user ID, phone
 * number, inspect code and business ID from their closing elements; getParseResult returns the
 * bean created in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.BindCellPhoneBean;

import org.xml.sax.SAXException;

public class BindCellPhoneHandler extends ParseHandlerEx {
    private BindCellPhoneBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new BindCellPhoneBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Only one branch runs per closing element; unlisted elements leave the bean unchanged,
        // and a repeated element overwrites its field.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PhoneNum")) {
            mBean.mPhoneNumber = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("InspectCode")) {
            mBean.mInspectCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected BindCellPhoneBean getParseResult() {
        return mBean;
    } // getParseResult()
}
