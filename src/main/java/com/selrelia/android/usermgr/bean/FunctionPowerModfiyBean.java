/*
 * Builds and reads the message that changes a user's permission for one function. A type 0 request
 * carries the header, then UserID, ReviseType and FunctionID; a type 1 reply carries only RtnCode.
 * getMessage(type, accesscode) uses enCode when accesscode is 0 and enCodeGzip otherwise, the same
 * encoder the one-argument form always uses. Both parse forms delegate to getParseResult with a
 * new FunctionPowerModfiyHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.FunctionPowerModfiyHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 *  修改用户的功能使用权限
 *
 */
public class FunctionPowerModfiyBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;		// 用户ID
	
	public String mReviseType;	// 修改类型
	
	public String mFunctionID;	// 功能ID信息
	
	/**
	 * Leaves every field null, so the caller sets the fields it needs before calling getMessage.
	 */
	public FunctionPowerModfiyBean() {}

	@Override
	public String getMessage(int type) {
		
		Element data = new Element();
	
		// The header is produced only for requests (type 0); replies begin straight with the body.
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}

		try {
			String body = "";
			String bodyProtocol = "";
			if(type==0){
				data.addField("UserID", mUserId);
				data.addField("ReviseType", mReviseType);
				data.addField("FunctionID", mFunctionID);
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
				data.addField("ReviseType", mReviseType);
				data.addField("FunctionID", mFunctionID);
			}else if(type==1){
				data.addField("RtnCode", mRtnCode);
			}
			
			bodyProtocol = data.writeToString();
			body = "<Body>\n" + bodyProtocol + "</Body>\n";
			// 0 selects enCode; every other accesscode falls through to enCodeGzip.
			if ( accesscode == 0 ){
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
	public FunctionPowerModfiyBean parse(String message) {
	    return (FunctionPowerModfiyBean) getParseResult(message, new FunctionPowerModfiyHandler());
	}

    @Override
    public FunctionPowerModfiyBean parse(String message, int accesscode) {
        return (FunctionPowerModfiyBean) getParseResult(message, accesscode, new FunctionPowerModfiyHandler());
    }    
}
