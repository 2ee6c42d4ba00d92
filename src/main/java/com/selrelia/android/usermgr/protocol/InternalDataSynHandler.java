/*
 * Parses a data sync reply into an InternalDataSynBean that holds header, return code, a success
 * record, a company id and a list of UserInfoBean records. startElement opens a new record at each
 * UserInfo tag. The per-user tags JobNum, Name, PhoneNum, Email, DepartMent, WorkGroup, Province
 * and Type write into that open record, and closing UserInfo appends it to mBean.mUsers. The
 * top-level values are copied straight into mBean. Every matched branch empties sb after reading
 * it, and a new bean is made in each startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.InternalDataSynBean;
import com.selrelia.android.usermgr.bean.UserInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InternalDataSynHandler extends ParseHandlerEx {

    private InternalDataSynBean mBean;
    /**
     * The record being filled. It is null outside a UserInfo element, so every per-user tag must
     * be nested in one.
     */
    private UserInfoBean infoBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBean = new InternalDataSynBean();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matched without regard to case. Each match replaces any open record that has not yet
        // been appended.
        if ("UserInfo".equalsIgnoreCase(qName)) {
            infoBean = new UserInfoBean();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        }  else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        }  else if (qName.equals("SuccessRecord")) {
            mBean.mSuccessRecord = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("CompanyId")) {
            // CompanyId goes to the bean's mCid, not to the user record.
            mBean.mCid = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("JobNum")) {
            infoBean.jobNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Name")) {
            infoBean.name = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("PhoneNum")) {
            infoBean.phoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Email")) {
            infoBean.email = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("DepartMent")) {
            infoBean.departMent = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("WorkGroup")) {
            infoBean.workGroup = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Province")) {
            infoBean.province = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("Type")) {
            // Type belongs to the current user record here, so a Type outside UserInfo meets a
            // null infoBean.
            infoBean.type = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }  else if (qName.equals("UserInfo")) {
            // Appends one record per UserInfo, in document order. A UserInfo with no child tags
            // adds a record holding whatever UserInfoBean's constructor set.
            mBean.mUsers.add(infoBean);
            infoBean = null;
            sb.setLength(0);
        }

    }

    @Override
    protected InternalDataSynBean getParseResult() {
        return mBean;
    }

}
