/*
 * Builds and reads the message that requests an activation link when binding an email. A type 0
 * request writes the header, UserID and ActivateType; a type 1 reply writes only RtnCode.
 * getMessage(type, accesscode) picks enCode for 0 and enCodeGzip otherwise. Both parse forms go
 * through getParseResult with a new GetActivateLinkHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetActivateLinkHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 *   获取绑定email时，含激活链接消息给邮箱邮箱消息
 *
 */
public class GetActivateLinkBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;		// 用户ID
	
	/**
	 * An int, so it defaults to 0 when never set. It is written as decimal text, for example 2
	 * becomes "2".
	 */
	public int mActivateType;	// 激活类型

	@Override
	public String getMessage(int type) {
		
		Element data = new Element();
		
		// A header is added only for a request (type 0).
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}

		try {
			String body = "";
			String bodyProtocol = "";
			if(type==0){
				data.addField("UserID", mUserId);
				data.addField("ActivateType", String.valueOf(mActivateType));
			}else if(type==1){
				data.addField("RtnCode", mRtnCode);
			}
			
			bodyProtocol = data.writeToString();
			body = "<Body>\n" + bodyProtocol + "</Body>\n";
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getMessage(int type, int accesscode) {
		
		Element data = new Element();
		
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}

		try {
			String body = "";
			String bodyProtocol = "";
			if(type==0){
				data.addField("UserID", mUserId);
				data.addField("ActivateType", String.valueOf(mActivateType));
			}else if(type==1){
				data.addField("RtnCode", mRtnCode);
			}
			
			bodyProtocol = data.writeToString();
			body = "<Body>\n" + bodyProtocol + "</Body>\n";
			// 0 selects enCode; all other values use enCodeGzip.
			if ( accesscode == 0 ) {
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
	public GetActivateLinkBean parse(String message) {
	    return (GetActivateLinkBean) getParseResult(message, new GetActivateLinkHandler());
	}

    /**
     * Same as parse(message), but accesscode goes through to getParseResult.
     */
    @Override
    public GetActivateLinkBean parse(String message, int accesscode) {
        return (GetActivateLinkBean) getParseResult(message, accesscode, new GetActivateLinkHandler());
    }
}
