/*
 * Builds and reads a token exchange message whose request and reply share this one bean. A type 0
 * request writes the header and six fields: grant type, client ID and secret, auth code, refresh
 * token and redirect URL. A type 1 reply writes RtnCode, AccessToken, Expiresin and RefreshToken.
 * All request fields are written whatever mGrantType holds. The accesscode overload switches
 * between enCode and enCodeGzip, and parse hands text to getParseResult with a new
 * GetAccessTokenOauth2Handler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetAccessTokenOauth2Handler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetAccessTokenOauth2Bean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;

    public String mGrantType;
    public String mClientId;
    public String mClientSecret;
    public String mAuthCode;
    /**
     * Used in both directions: sent in the request and written back in the reply.
     */
    public String mRefreshToken;
    public String mRedirectUrl;
    public String mAccesstoken;
    /**
     * Kept as a String and written exactly as stored, with no number conversion.
     */
    public String mExpiresin;

    @Override
    public String getMessage(int type) {

        Element data = new Element();

        // Only a request (type 0) gets a header.
        String header = "";
        if (type == 0) {
            header = getHeaderStr(type);
        }

        try {
            String body = "";
            String bodyProtocol = "";
            if (type == 0) {
                // The key strings differ from the field names ("Grantype" for mGrantType,
                // "Authcode" for mAuthCode). Editing a key string changes what is put on the wire.
                data.addField("Grantype", mGrantType);
                data.addField("ClientID", mClientId);
                data.addField("ClientSecret", mClientSecret);
                data.addField("Authcode", mAuthCode);
                data.addField("RefreshToken", mRefreshToken);
                data.addField("RedirectUrl", mRedirectUrl);
            } else if (type == 1) {
                // Types other than 0 and 1 add no fields, so the body wraps an empty Element.
                data.addField("RtnCode", mRtnCode);
                data.addField("AccessToken", mAccesstoken);
                data.addField("Expiresin", mExpiresin);
                data.addField("RefreshToken", mRefreshToken);

            }

            bodyProtocol = data.writeToString();
            body = "<Body>\n" + bodyProtocol + "</Body>\n";
            return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same text as getMessage(type). access 0 encodes with enCode, any other value with
     * enCodeGzip.
     */
    public String getMessage(int type, int access) {

        Element data = new Element();

        String header = "";
        if (type == 0) {
            header = getHeaderStr(type);
        }

        try {
            String body = "";
            String bodyProtocol = "";
            if (type == 0) {
                data.addField("Grantype", mGrantType);
                data.addField("ClientID", mClientId);
                data.addField("ClientSecret", mClientSecret);
                data.addField("Authcode", mAuthCode);
                data.addField("RefreshToken", mRefreshToken);
                data.addField("RedirectUrl", mRedirectUrl);
            } else if (type == 1) {
                data.addField("RtnCode", mRtnCode);
                data.addField("AccessToken", mAccesstoken);
                data.addField("Expiresin", mExpiresin);
                data.addField("RefreshToken", mRefreshToken);

            }

            bodyProtocol = data.writeToString();
            body = "<Body>\n" + bodyProtocol + "</Body>\n";
            if ( access == 0 ) {
                return enCode("<Message>\n" + header + body + "</Message>\n");
            } else {
                return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
            }
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GetAccessTokenOauth2Bean parse(String message) {
        return (GetAccessTokenOauth2Bean) getParseResult(message, new GetAccessTokenOauth2Handler());
    }

    /**
     * Same as parse(message), with access passed through to getParseResult.
     */
    @Override
    public GetAccessTokenOauth2Bean parse(String message, int access) {
        return (GetAccessTokenOauth2Bean) getParseResult(message, access, new GetAccessTokenOauth2Handler());
    }
}
