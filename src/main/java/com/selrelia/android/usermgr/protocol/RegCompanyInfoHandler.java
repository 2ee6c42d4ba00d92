/*
 * Builds a RegCompanyInfoBean from the SAX events of a company registration response.
 * startDocument creates the bean, and endElement handles each recognised end tag. Header is taken
 * from the inherited mHeader; every other value is read from sb, passed through deleteSpecialChar,
 * stored, and sb is emptied. getParseResult returns the bean, which holds the company details,
 * identity and licence data, and the Cid.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RegCompanyInfoBean;

import org.xml.sax.SAXException;

public class RegCompanyInfoHandler extends ParseHandlerEx {

    /**
     * Null until startDocument; each new document gets a fresh bean.
     */
    private RegCompanyInfoBean mBean;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new RegCompanyInfoBean();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Emptying sb after each stored value means the next handled tag reads only its own text.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            // Type is stored as text; no value is checked or mapped here.
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyName")) {
            mBean.mComName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyAddress")) {
            mBean.mComAddress = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyEmail")) {
            mBean.mComEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyPhone")) {
            mBean.mComPhone = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LegalPersion")) {
            mBean.mLegalPersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyHead")) {
            mBean.mComHead = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IdentityCard")) {
            mBean.mIdentityCard = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CardIcon")) {
            // CardIcon and LicenseIcon are stored as the text given; nothing is fetched or
            // validated here.
            mBean.mCardIcon = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("CompanyLicense")) {
            mBean.mComLicense = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LicenseIcon")) {
            mBean.mLicenseIcon = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Cid")) {
            // A repeated tag overwrites its field, so the last occurrence in the document is the
            // value kept.
            mBean.mCid = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }
    
    @Override
    protected RegCompanyInfoBean getParseResult() {
        return mBean;
    }
}
