/*
 * Fills a RegisterAuthCodeCellBean from the SAX events of an auth code response. startDocument
 * creates the bean, and endElement copies the text in sb into the field for each recognised tag,
 * then empties sb. Header instead comes from the inherited mHeader. getParseResult returns the
 * bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RegisterAuthCodeCellBean;

import org.xml.sax.SAXException;

public class RegisterAuthCodeCellHandler extends ParseHandlerEx {
    /**
     * Null until startDocument creates it.
     */
    private RegisterAuthCodeCellBean mBean;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new RegisterAuthCodeCellBean();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Tags other than these five are skipped, and sb is left as it was for them.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CountryCode")) {
            mBean.mCountryCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }
    
    @Override
    protected RegisterAuthCodeCellBean getParseResult() {
        return mBean;
    }

}
