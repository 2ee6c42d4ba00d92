/*
 * Builds an AppUseRecordBean holding the user and a list of App entries from SAX callbacks.
 * startElement opens a new App, endElement fills it from AppName, IconUrl, Description, Version
 * and Time, and the App close adds it to mApps and clears the reference. Header, return code and
 * user ID go straight onto the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.App;
import com.selrelia.android.usermgr.bean.AppUseRecordBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppUseRecordHandler extends ParseHandlerEx {
    private AppUseRecordBean mBean;
    private App mApp;
    
    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AppUseRecordBean();
    } // startDocument()
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The start check ignores case, but the App close in endElement must match exactly for the
        // entry to be appended.
        if ("App".equalsIgnoreCase(qName)) {
            mApp = new App();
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
        } else if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("App")) {
            mBean.mApps.add(mApp);
            mApp = null;
            sb.setLength(0);
        } else if (qName.equals("AppName")) {
            mApp.mAppName = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("IconUrl")) {
            mApp.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Description")) {
            mApp.mDescription = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Version")) {
            mApp.mVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Time")) {
            mApp.mTime = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected AppUseRecordBean getParseResult() {
        return mBean;
    } // getParseResult()
}
