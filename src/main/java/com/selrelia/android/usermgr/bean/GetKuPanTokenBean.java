/*
 * Builds and parses the token message. With encode 0 the request body, after the header, carries
 * UserID, UserName, BusinessID, Password, IsCheckPwd and IsValid. With encode 1 the response body
 * carries RtnCode, KuPanToken, Url, UserID and AppVn, with no header. The two getMessage forms
 * build identical text and differ only in the final encoding step. The parse methods hand the text
 * to getParseResult with a new GetKuPanTokenHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetKuPanTokenHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetKuPanTokenBean  extends Message implements MessageEx, Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 酷盘token
     */
    public String mKupanToken;

    /**
     * 客户端版本号
     */
    public String mAppVersion;

    /**
     * 用户ID
     */
    public String mUserId;

    /**
     * 业务账户
     */
    public String mUserName;

    /**
     * 业务ID
     */
    public String mBusinessId;

    /**
     * 用户密码
     */
    public String mPassword;

    /**
     * 是否验证Token有效性
     */
    public String mIsValid;

    /**
     * 是否校验密码
     */
    public String mIsCheckPwd;

    /**
     * Written as the Url field only in the encode 1 form; no request field reads it.
     */
    public String mUrl;

    @Override
    public String getMessage(int encode) {

        Element e = new Element() ;

        String headStr = "" ;

        if(encode == 0)
            headStr = super.getHeaderStr(encode) ;

        String bodyStr ;

        try {

            if(encode == 0) {
                e.addField("UserID", mUserId) ;
                e.addField("UserName", mUserName) ;
                e.addField("BusinessID", mBusinessId) ;
                // The password goes out as one of the six request fields. mAppVersion, mKupanToken
                // and mUrl appear only in the response form.
                e.addField("Password", mPassword) ;
                e.addField("IsCheckPwd", mIsCheckPwd) ;
                e.addField("IsValid", mIsValid) ;
            }
            else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                e.addField("KuPanToken", mKupanToken) ;
                e.addField("Url", mUrl) ;
                e.addField("UserID", mUserId) ;
                e.addField("AppVn", mAppVersion) ;
            }

            bodyStr = "<Body>\n" + e.writeToString() + "</Body>\n";
        }
        catch (UserMgrException e1) {

            e1.printStackTrace();

            return null ;
        }
        return enCodeGzip("<Message>\n"+headStr+bodyStr+"</Message>\n");
    }

    public String getMessage(int encode , int isCompression) {

        Element e = new Element() ;

        String headStr = "" ;

        if(encode == 0)
            headStr = super.getHeaderStr(encode) ;

        String bodyStr ;

        try {

            if(encode == 0) {
                e.addField("UserID", mUserId) ;
                e.addField("UserName", mUserName) ;
                e.addField("BusinessID", mBusinessId) ;
                e.addField("Password", mPassword) ;
                e.addField("IsCheckPwd", mIsCheckPwd) ;
                e.addField("IsValid", mIsValid) ;
            }
            else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                e.addField("KuPanToken", mKupanToken) ;
                e.addField("Url", mUrl) ;
                e.addField("UserID", mUserId) ;
                e.addField("AppVn", mAppVersion) ;
            }

            bodyStr = "<Body>\n" + e.writeToString() + "</Body>\n";
        }
        catch (UserMgrException e1) {

            e1.printStackTrace();

            return null ;
        }
        // An isCompression of 0 selects enCode; any other value selects enCodeGzip.
        return isCompression == 0 ? enCode("<Message>\n"+headStr+bodyStr+"</Message>\n"): enCodeGzip("<Message>\n"+headStr+bodyStr+"</Message>\n");

    }

    @Override
    public GetKuPanTokenBean parse(String parseString) {
        return ((GetKuPanTokenBean) super.getParseResult(parseString,
                new GetKuPanTokenHandler()));
    }

    @Override
    public GetKuPanTokenBean parse(String parseString, int encode) {
        // Same as parse(String), except that encode is passed on to getParseResult.
        return ((GetKuPanTokenBean) super.getParseResult(parseString, encode,
                new GetKuPanTokenHandler()));
    }
}
