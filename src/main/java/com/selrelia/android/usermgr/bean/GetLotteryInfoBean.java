/*
 * Builds and parses the lottery-info message. The encode 0 request carries Account, Version,
 * ChannelID and AppID after the header. The encode 1 response carries RtnCode, ImgMD5 and
 * BackGroundImg, with no header. Both getMessage forms return null when building the body throws
 * UserMgrException, and they differ only in how the finished XML is encoded.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetLotteryInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetLotteryInfoBean extends Message implements MessageEx,Serializable {
    private static final long serialVersionUID = 1L;

    /**用户账户**/
    public String mAccount;

    /**版本号**/
    public String mVersion;

    /**渠道号**/
    public String mChannelId;

    /**应用ID**/
    public String mAppId;

    /**背景图片地址**/
    public String mBackGroundImg;

    /**图片MD5**/
    public String mMD5OfImg;

    @Override
    public String getMessage(int encode) {
        Element e = new Element();

        String headStr = "";

        if (encode == 0)
            headStr = super.getHeaderStr(encode);

        String bodyStr;
        try {

            if (encode == 0) {
                e.addField("Account", mAccount);
                e.addField("Version", mVersion);
                e.addField("ChannelID", mChannelId);
                e.addField("AppID", mAppId);
            } else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                // ImgMD5 carries mMD5OfImg and is written before BackGroundImg.
                e.addField("ImgMD5", mMD5OfImg);
                e.addField("BackGroundImg", mBackGroundImg);
            }

            bodyStr = "<Body>\n" + e.writeToString() + "</Body>\n";
        } catch (UserMgrException e1) {

            e1.printStackTrace();

            return null;
        }
        return enCodeGzip("<Message>\n" + headStr + bodyStr + "</Message>\n");
    }

    public String getMessage(int encode, int isCompression) {

        Element e = new Element();

        String headStr = "";

        if (encode == 0)
            headStr = super.getHeaderStr(encode);

        String bodyStr;

        try {
            StringBuilder element = new StringBuilder();

            if (encode == 0) {
                e.addField("Account", mAccount);
                e.addField("Version", mVersion);
                e.addField("ChannelID", mChannelId);
                e.addField("AppID", mAppId);
            } else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                e.addField("ImgMD5", mMD5OfImg);
                e.addField("BackGroundImg", mBackGroundImg);
            }

            bodyStr = "<Body>\n" + e.writeToString() + element.toString() + "</Body>\n";
        } catch (UserMgrException e1) {

            e1.printStackTrace();

            return null;
        }
        // An isCompression of 0 selects enCode; any other value, such as 1, selects enCodeGzip.
        return isCompression == 0 ? enCode("<Message>\n" + headStr + bodyStr + "</Message>\n") :
                enCodeGzip("<Message>\n" + headStr + bodyStr + "</Message>\n");
    }

    @Override
    public GetLotteryInfoBean parse(String parseString) {
        // Parses the text with a new GetLotteryInfoHandler through getParseResult and casts the
        // result to this type.
        return (GetLotteryInfoBean) super.getParseResult(parseString, new GetLotteryInfoHandler());
    }

    @Override
    public GetLotteryInfoBean parse(String parseString, int encode) {
        // Same as parse(String), except that encode is handed on to getParseResult.
        return (GetLotteryInfoBean) super.getParseResult(parseString, encode, new GetLotteryInfoHandler());
    }
}
