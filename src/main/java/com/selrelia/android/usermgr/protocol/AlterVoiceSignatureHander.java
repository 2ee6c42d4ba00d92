/*
 * Builds an AlterVoiceSignatureBean from SAX callbacks, copying the header, return code, user ID,
 * business ID, voice URL and seconds as their elements close; getParseResult returns the bean
 * built in startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.AlterVoiceSignatureBean;

import org.xml.sax.SAXException;

public class AlterVoiceSignatureHander extends ParseHandlerEx {
    private AlterVoiceSignatureBean mBean;

    public void startDocument() throws SAXException {
        super.startDocument();

        mBean = new AlterVoiceSignatureBean();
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
        // From UserID on the checks form one exclusive chain; Header and RtnCode stay separate
        // ifs, which behaves the same since one qName matches at most one name.
        if (qName.equals("UserID")) {
            mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("BusinessID")) {
            mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("VoiceUrl")) {
            mBean.mVoiceUrl = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Seconds")) {
            mBean.mSeconds = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }

    protected AlterVoiceSignatureBean getParseResult() {
        return mBean;
    } // getParseResult()
}
