/*
 * Turns SAX callbacks over an XML document into an ActivateOneKeyBean: startDocument makes the
 * bean, endElement copies the cleaned text of each known closing element into its field, and
 * getParseResult returns the bean once parsing is done. Element names are matched
 * case-sensitively, and any element not listed is ignored.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ActivateOneKeyBean;

import org.xml.sax.SAXException;

public class ActivateOneKeyHandler extends ParseHandlerEx {
    private ActivateOneKeyBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new ActivateOneKeyBean();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The chain is exclusive, so each closing element sets at most one field; a repeated
        // element overwrites the value set earlier.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Esn")) {
            mBean.mEsn = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Time")) {
            mBean.mLoginTime = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("SessionId")) {
            mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PhoneNum")) {
            mBean.mPhonenum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IsNewUser")) {
            mBean.mIsNewUser = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    } // endElement()

    protected ActivateOneKeyBean getParseResult() {
        return mBean;
    } // getParseResult()
}
