/*
 * Builds an AlterCompanyUserInfoBean from SAX callbacks, collecting one UserInfoBean per UserInfo
 * element into mUsers. startElement opens a new UserInfoBean, endElement fills its fields from
 * nested elements, and the closing UserInfo tag appends it and clears the reference; DeleteID and
 * AlterType go straight onto mBean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AlterCompanyUserInfoBean;
import com.selrelia.android.usermgr.bean.UserInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlterCompanyUserInfoHandler extends ParseHandlerEx {
    private AlterCompanyUserInfoBean mBean;
    private UserInfoBean infoBean;
    
    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AlterCompanyUserInfoBean();
    } // startDocument()
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The start match ignores case while endElement matches exactly, so only an exact UserInfo
        // close appends the entry.
        if ("UserInfo".equalsIgnoreCase(qName)) {
            infoBean = new UserInfoBean();
        }
    } // startElement()

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("DeleteID")) {
            mBean.mDeleteID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AlterType")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("JobNum")) {
            infoBean.jobNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Name")) {
            infoBean.name = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("PhoneNum")) {
            infoBean.phoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Email")) {
            infoBean.email = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("DepartMent")) {
            infoBean.departMent = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            infoBean.type = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ID")) {
            // ID must be numeric after cleaning: text "42" becomes 42L, while empty or non-numeric
            // text makes Long.parseLong throw NumberFormatException.
            infoBean.ID = Long.parseLong(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserInfo")) {
            mBean.mUsers.add(infoBean);
            // Clearing the reference means a later field element no longer reaches the entry
            // already added to mUsers.
            infoBean = null;
            sb.setLength(0);
        }
       
    }

    protected AlterCompanyUserInfoBean getParseResult() {
        return mBean;
    } // getParseResult()
}
