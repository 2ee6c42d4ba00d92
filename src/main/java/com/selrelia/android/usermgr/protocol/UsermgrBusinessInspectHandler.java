/*
 * Builds a UsermgrBusinessInspectBean from a SAX parse of the response. startDocument creates a
 * fresh bean. startElement flips mHeaderEnd when Header or Body opens. endElement then routes each
 * closing tag: tags inside the header go to the superclass, the closing Header stores the
 * inherited mHeader, and named body tags copy the text collected in the shared sb buffer, after
 * deleteSpecialChar, into the bean. getParseResult hands back the bean built during the last
 * parse.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UsermgrBusinessInspectBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 单点登录查询
 */

public class UsermgrBusinessInspectHandler extends ParseHandlerEx {

    /**
     * Replaced on every startDocument, so each parse yields a new bean; it is null until a parse
     * has started.
     */
    private UsermgrBusinessInspectBean mBean;
    // false while parsing inside the Header element
    private boolean mHeaderEnd = true;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new UsermgrBusinessInspectBean();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Opening tags are matched ignoring case here, while the closing-tag checks below use
        // case-sensitive equals.
        if ("Header".equalsIgnoreCase(qName)) {
            mHeaderEnd = false;
        } else if ("Body".equalsIgnoreCase(qName)) {
            mHeaderEnd = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // This check comes before the mHeaderEnd test, so the closing Header is handled here even
        // though the flag is still false at that point.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (!mHeaderEnd) {
            // Everything closed inside the header goes to the superclass only, so the body field
            // branches below never see header elements.
            super.endElement(uri, localName, qName);
        } else if (qName.equals("RtnCode")) {
            // Clearing sb after each captured value keeps the next element's text from being
            // appended to this one.
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Session")) {
            mBean.mSession = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ComPwd")) {
            mBean.mComPwd = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Switch")) {
            mBean.mSwitch = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    @Override
    protected UsermgrBusinessInspectBean getParseResult() {
        return mBean;
    }
}
