/*
 * Serializes and parses the authorization-code exchange. At step 0, getMessage adds the header and
 * sends the request fields: response type, client, scope, user, access token and redirect URL. At
 * step 1 it leaves out the header and sends RtnCode with the auth code, access token and expiry.
 * Any other step gives an empty Body. parse delegates to getParseResult with an
 * AuthorizeOauth2Handler and casts the result back to this type.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.AuthorizeOauth2Handler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class AuthorizeOauth2 extends Message implements MessageEx, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public String mResponseType;
    public String mClientId;
    public String mScope;
    public String mUserId;
    /**
     * Used in both steps: as a request field at step 0 and again in the step 1 response.
     */
    public String mAccesstoken;
    public String mRedirectUrl;
    
    /**
     * 返回字段
     */
    public String mAuthCode;
    /**
     * 返回字段
     */
    public String mExpiresin;
    
    
    @Override
    public String getMessage(int step) {
	
	Element request = new Element();
	String header = "";
	
	if (step == 0 ) {
	    header = getHeaderStr(step);
	}
	String content;
	try {
	    if (step == 0) {
		request.addField("Responsetype", mResponseType);
		request.addField("ClientID", mClientId);
		request.addField("Scope", mScope);
		request.addField("UserID", mUserId);
		request.addField("AccessToken", mAccesstoken);
		request.addField("RedirectUrl", mRedirectUrl);
		
	    }else if(step == 1){
		request.addField("RtnCode", mRtnCode);
		request.addField("Authcode", mAuthCode);
		request.addField("AccessToken", mAccesstoken);
		request.addField("Expiresin", mExpiresin);
	    }
	    content = "<Body>\n" + request.writeToString() + "</Body>\n";
	} catch (UserMgrException e1) {
	    e1.printStackTrace();
	    // Any UserMgrException from addField or writeToString makes the method return null instead
	    // of a partial message.
	    return null;
	}
	
	String str = "<Message>\n" + header + content + "</Message>\n";
	
	return enCodeGzip(str);
    }
    
    
    public String getMessage(int step, int ctype) {
	
	Element request = new Element();
	String header = "";
	
	if (step == 0 ) {
	    header = getHeaderStr(step);
	}
	String content;
	try {
	    if (step == 0) {
		request.addField("Responsetype", mResponseType);
		request.addField("ClientID", mClientId);
		request.addField("Scope", mScope);
		// Here AccessToken is added before UserID, the reverse of the one-argument form. The two
		// overloads therefore write these fields in a different order for the same bean.
		request.addField("AccessToken", mAccesstoken);
		request.addField("UserID", mUserId);
		request.addField("RedirectUrl", mRedirectUrl);
		
	    }else if(step == 1){
		request.addField("RtnCode", mRtnCode);
		request.addField("Authcode", mAuthCode);
		request.addField("AccessToken", mAccesstoken);
		request.addField("Expiresin", mExpiresin);
	    }
	    content = "<Body>\n" + request.writeToString() + "</Body>\n";
	} catch (UserMgrException e1) {
	    e1.printStackTrace();
	    return null;
	}
	
	String str = "<Message>\n" + header + content + "</Message>\n";
	// ctype 0 selects enCode; any other value uses enCodeGzip.
	if (ctype == 0) {
	    return enCode(str);
	} else {
	    return enCodeGzip(str);
	}
	
	
    }
    
	@Override
	public AuthorizeOauth2 parse(String str) {
		// Casting a result of another type throws ClassCastException. A null result passes through
		// as null.
		return (AuthorizeOauth2) getParseResult(str,
				new AuthorizeOauth2Handler());
	}
    
    @Override
    public AuthorizeOauth2 parse(String str, int decodeType) {
    	return (AuthorizeOauth2)getParseResult(str, decodeType, new AuthorizeOauth2Handler());	
        }
    
    
    
}
