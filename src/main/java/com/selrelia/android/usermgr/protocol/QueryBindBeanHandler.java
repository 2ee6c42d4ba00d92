/*
 * Collects account-binding details from a reply into a QueryBindBean. The bean is made per
 * document, and header fields go through the base class. The body's RtnCode, UserID, EmailActive,
 * PhoneNum, PhoneActive, RegisterType and CompanyEmail values are stored as cleaned strings.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.QueryBindBean;

import org.xml.sax.SAXException;

public class QueryBindBeanHandler extends ParseHandlerEx {
    private QueryBindBean mBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new QueryBindBean();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // These are independent ifs rather than an else-if chain; since every name tested is
        // different, one tag still sets at most one field.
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

        // Flag-like values such as EmailActive are kept as the text sent, not parsed into a number
        // or boolean.
        if (qName.equals("EmailActive")) {
            mBean.mEmailActive = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("PhoneNum")) {
            mBean.mPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("PhoneActive")) {
            mBean.mPhoneActive = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("RegisterType")) {
            mBean.mRegisterType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }

        if (qName.equals("CompanyEmail")) {
            mBean.mCompanyEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    @Override
    protected QueryBindBean getParseResult() {
        return mBean;
    }

}
