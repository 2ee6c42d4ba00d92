/*
 * Builds an AlterUserLabelBean from SAX callbacks: the header, return code, user ID, business ID
 * and type are each set from their closing element, while every LabelName element appends to the
 * labels list. startDocument makes the bean and getParseResult returns it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AlterUserLabelBean;

import org.xml.sax.SAXException;

public class AlterUserLabelHandler extends ParseHandlerEx {
    private AlterUserLabelBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AlterUserLabelBean();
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
        if (qName.equals("BusinessID")) {
            mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
        // Labels are appended in document order and duplicates are kept, so two LabelName elements
        // reading "vip" give a list of two entries.
        if (qName.equals("LabelName")) {
            String labelName = StringUtils.deleteSpecialChar(sb.toString());
            mBean.labels.add(labelName);
            sb.setLength(0);
        }
    }

    protected AlterUserLabelBean getParseResult() {
        return mBean;
    } // getParseResult()
}
