/*
 * Builds an AuthorizeOauth2 bean from SAX callbacks, copying the header, return code, user ID,
 * Responsetype, ClientID, Scope, Authcode, AccessToken, Expiresin and RedirectUrl as each element
 * closes. startDocument makes the bean, endElement fills one field per matching close, and
 * getParseResult returns it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AuthorizeOauth2;

import org.xml.sax.SAXException;

public class AuthorizeOauth2Handler extends ParseHandlerEx {
    private AuthorizeOauth2 mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AuthorizeOauth2();
    } // startDocument()
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Exclusive chain: each closing element sets at most one field, and a repeated element
        // overwrites the earlier value.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Responsetype")) {
            mBean.mResponseType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ClientID")) {
            mBean.mClientId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Scope")) {
            mBean.mScope = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Authcode")) {
            mBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AccessToken")) {
            mBean.mAccesstoken = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Expiresin")) {
            mBean.mExpiresin = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("RedirectUrl")) {
            mBean.mRedirectUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected AuthorizeOauth2 getParseResult() {
        return mBean;
    } // getParseResult()
}
