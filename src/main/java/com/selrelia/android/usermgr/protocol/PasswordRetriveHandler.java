/*
 * Fills a PasswordRetrieveBean from a password-retrieval reply: a new bean per document, header
 * fields from the base class, then RtnCode and UserID from the body.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.PasswordRetrieveBean;

import org.xml.sax.SAXException;

//找回登录密码解析处理类
public class PasswordRetriveHandler extends ParseHandlerEx {
    private PasswordRetrieveBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new PasswordRetrieveBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // The checks are separate ifs rather than an else-if chain, but the names all differ, so
        // at most one branch runs for any tag.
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

    @Override
    protected PasswordRetrieveBean getParseResult() {
        return mBean;
    }

}
