/*
 * Maps the flat response of a lottery device record into a RecordLotteryDeviceInfoBean.
 * startDocument creates the bean, and endElement copies the text in sb into the field matching
 * each recognised end tag, then empties sb. getParseResult returns the result.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.RecordLotteryDeviceInfoBean;

import org.xml.sax.SAXException;

public class RecordLotteryDeviceInfoHandler extends ParseHandlerEx {

    /**
     * Null until startDocument; each new document gets a fresh bean.
     */
    private RecordLotteryDeviceInfoBean mBean;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        
        mBean = new RecordLotteryDeviceInfoBean();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Header is taken from the inherited mHeader instead of from sb.
        if (qName.equals("Header")) {
            mBean.setHeader(mHeader);
            sb.setLength(0);
        } else if (qName.equals("RtnCode")) {
            mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
            sb.setLength(0);
        } else if (qName.equals("Account")) {
            // A repeated tag overwrites its field, so the last Account in the document is the one
            // kept.
            mBean.mAccount = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Type")) {
            mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("Version")) {
            mBean.mVersion = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("ChannelID")) {
            mBean.mChannelId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("AppID")) {
            mBean.mAppId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LotteryTimes")) {
            // LotteryTimes and LevelPrize stay strings after deleteSpecialChar. No number parsing
            // happens here, so a non-numeric value passes through unchanged in type.
            mBean.mLotteryTimes = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LevelPrize")) {
            mBean.mLevelPrize = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        } else if (qName.equals("LotteryID")) {
            mBean.mLotteryId = StringUtils.deleteSpecialChar(sb.toString());
            sb.setLength(0);
        }
    }
    
    @Override
    protected RecordLotteryDeviceInfoBean getParseResult() {
        return mBean;
    }

}
