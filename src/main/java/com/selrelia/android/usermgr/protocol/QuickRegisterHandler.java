/*
 * Fills a QuickRegisterReqBean from the SAX events of a registration response. startDocument
 * creates the bean, and endElement copies the text held in sb into one field per recognised tag,
 * then empties sb. getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QuickRegisterReqBean;

import org.xml.sax.SAXException;

public class QuickRegisterHandler extends ParseHandlerEx {
    private QuickRegisterReqBean mBean;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new QuickRegisterReqBean();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Tags other than the six listed are ignored and leave sb untouched. RtnCode is assigned
        // to the field directly here rather than through setRtnCode.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.mRtnCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("NickName")) {
            mBean.mNickName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Password")) {
            mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }
    
    @Override
    protected QuickRegisterReqBean getParseResult() {
        // Null if called before startDocument has run.
        return mBean;
    }
}
