/*
 * Maps the flat response of a prize winner record into a RecordPrizeUserInfoBean. startDocument
 * creates the bean, and endElement copies the text held in sb into the field named by each
 * recognised end tag, then empties sb. getParseResult returns the result.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RecordPrizeUserInfoBean;

import org.xml.sax.SAXException;

public class RecordPrizeUserInfoHandler extends ParseHandlerEx {

    /**
     * Null until startDocument; each new document gets a fresh bean.
     */
    private RecordPrizeUserInfoBean mBean;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new RecordPrizeUserInfoBean();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Unrecognised end tags fall through every branch, leaving the bean and sb as they were.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("PhoneNum")) {
            mBean.mPhoneNum = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Email")) {
            mBean.mEmail = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LotteryID")) {
            mBean.mLotteryId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("GameID")) {
            mBean.mGameID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("OldGameID")) {
            // Matching is by whole, case-sensitive name, so a GameID tag only fills mGameID and an
            // OldGameID tag only fills mOldGameID.
            mBean.mOldGameID = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ChannelID")) {
            mBean.mChannelId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AppID")) {
            mBean.mAppId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Version")) {
            mBean.mVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }
    
    @Override
    protected RecordPrizeUserInfoBean getParseResult() {
        return mBean;
    }

}
