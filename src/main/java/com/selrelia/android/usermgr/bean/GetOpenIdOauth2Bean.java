/*
 * Builds and parses the OAuth2 open-id message. The encode 0 request carries only AccessToken
 * after the header. The encode 1 response carries RtnCode, OpenID and ClientID, with no header.
 * Both getMessage forms return null when building the body throws UserMgrException. One ends in
 * enCodeGzip, and the other picks enCode or enCodeGzip by isCompression. Parsing goes through
 * getParseResult with a new GetOpenIdOauth2Handler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetOpenIdOauth2Handler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetOpenIdOauth2Bean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 授权访问令牌
     */
    public String mAccesstoken;

    /**
     * Response-only values, written as OpenID and ClientID in the encode 1 form.
     */
    public String mOpenID;
    public String mClientId;

    @Override
    public String getMessage(int encode) {
        Element e = new Element();

        String headStr = "";

        if (encode == 0)
            headStr = super.getHeaderStr(encode);

        String bodyStr;
        try {

            // With encode 0 only mAccesstoken is sent; encode values other than 0 and 1 add no
            // field at all.
            if (encode == 0)
                e.addField("AccessToken", mAccesstoken);
            else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                e.addField("OpenID", mOpenID);
                e.addField("ClientID", mClientId);
            }
            bodyStr = "<Body>\n" + e.writeToString() + "</Body>\n";
        } catch (UserMgrException e1) {
            e1.printStackTrace();
            return null;
        }
        return enCodeGzip("<Message>\n" + headStr + bodyStr + "</Message>\n");
    }

    @Override
    public GetOpenIdOauth2Bean parse(String parseString) {
        return ((GetOpenIdOauth2Bean) super.getParseResult(parseString, new GetOpenIdOauth2Handler()));
    }

    public String getMessage(int encode, int isCompression) {
        Element e = new Element();

        String headStr = "";

        if (encode == 0)
            headStr = super.getHeaderStr(encode);

        String bodyStr;
        try {

            if (encode == 0)
                e.addField("AccessToken", mAccesstoken);
            else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                e.addField("OpenID", mOpenID);
                e.addField("ClientID", mClientId);
            }
            bodyStr = "<Body>\n" + e.writeToString() + "</Body>\n";
        } catch (UserMgrException e1) {
            e1.printStackTrace();
            return null;
        }
        // An isCompression of 0 selects enCode; any other value selects enCodeGzip.
        return isCompression == 0 ? enCode("<Message>\n"
                + headStr + bodyStr + "</Message>\n")
                : enCodeGzip("<Message>\n" + headStr + bodyStr
                + "</Message>\n");
    }

    @Override
    public GetOpenIdOauth2Bean parse(String parseString, int encode) {
        // Same as parse(String), except that encode is passed on to getParseResult.
        return ((GetOpenIdOauth2Bean) super.getParseResult(parseString, encode, new GetOpenIdOauth2Handler()));
    }
}
