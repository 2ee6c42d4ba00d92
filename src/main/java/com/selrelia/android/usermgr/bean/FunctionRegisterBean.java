/*
 * Builds and reads the message through which a user confirms the functions of a business. A type 0
 * request carries the header and UserID, followed by a Business element with one Function child
 * per entry in mBusiness.mFunctions. A type 1 reply carries only RtnCode. The accesscode overload
 * chooses between enCode (0) and enCodeGzip (anything else). Both parse forms delegate to
 * getParseResult with a new FunctionRegisterHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.FunctionRegisterHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;

/**
 *  用户确认功能
 *
 */
public class FunctionRegisterBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;		// 用户ID
	
	/**
	 * Read only when type is 0, and must then be non-null along with its mFunctions list.
	 */
	public Business mBusiness;	// 业务信息

	@Override
	public String getMessage(int type) {
		
		Element data = new Element();
		
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}
		
		try {
			String body = "";
			String bodyProtocol = "";
			String Function ="";
			// Created only in the type 0 branch, so for every other type Function stays "" and no
			// Business element is written.
			StringBuffer buffer=null;
			if(type==0){
				data.addField("UserID", mUserId);
				buffer = new StringBuffer();
			
				// Attribute values go through StringUtils.replaceSpecialChar before being quoted.
				// The tag stays open for the Function children.
				buffer.append("<Business BusinessID=\""+StringUtils.replaceSpecialChar(mBusiness.mBusinessID)+"\" ");
				buffer.append("BName=\""+StringUtils.replaceSpecialChar(mBusiness.mName)+"\" ");
				buffer.append("BIconUrl=\""+StringUtils.replaceSpecialChar(mBusiness.mIconUrl)+"\" ");
				buffer.append("BDescription=\""+StringUtils.replaceSpecialChar(mBusiness.mDescription)+"\">");
				
				// Functions are written in list order, each as its own Function element. An empty
				// list yields a Business element with no children. Unlike the reply in
				// FunctionPowerGetBean, no newlines separate these tags.
				for (Function function : mBusiness.mFunctions) {
					Element element = new Element();
					element.addField("FunctionID", function.mFunctionID);
					element.addField("FName", function.mName);
					element.addField("FDescription", function.mDescription);
				
					buffer.append("<Function>" + element.writeToString() + "</Function>");
				}
				
				buffer.append("</Business>");
				Function = buffer.toString();
			}else if (type==1){
				data.addField("RtnCode", mRtnCode);
			}
			
			bodyProtocol = data.writeToString();
			// Example request layout: "<Body>\n", the UserID field, then "<Business
			// ...><Function>...</Function><Function>...</Function></Business>", then "</Body>\n".
			body = "<Body>\n" + bodyProtocol + Function + "</Body>\n";
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same text as getMessage(type). Only the last step differs, choosing the encoder from
	 * accesscode.
	 */
	public String getMessage(int type, int accesscode) {
		
		Element data = new Element();
		
		String header="";
		if(type==0) {
			header = getHeaderStr(type);
		}
		
		try {
			String body = "";
			String bodyProtocol = "";
			String Function ="";
			StringBuffer buffer=null;
			if(type==0){
				data.addField("UserID", mUserId);
				buffer = new StringBuffer();
			
				buffer.append("<Business BusinessID=\""+StringUtils.replaceSpecialChar(mBusiness.mBusinessID)+"\" ");
				buffer.append("BName=\""+StringUtils.replaceSpecialChar(mBusiness.mName)+"\" ");
				buffer.append("BIconUrl=\""+StringUtils.replaceSpecialChar(mBusiness.mIconUrl)+"\" ");
				buffer.append("BDescription=\""+StringUtils.replaceSpecialChar(mBusiness.mDescription)+"\">");
				
				for (Function function : mBusiness.mFunctions) {
					Element element = new Element();
					element.addField("FunctionID", function.mFunctionID);
					element.addField("FName", function.mName);
					element.addField("FDescription", function.mDescription);
				
					buffer.append("<Function>" + element.writeToString() + "</Function>");
				}
				
				buffer.append("</Business>");
				Function = buffer.toString();
			}else if (type==1){
				data.addField("RtnCode", mRtnCode);
			}
			
			bodyProtocol = data.writeToString();
			body = "<Body>\n" + bodyProtocol + Function + "</Body>\n";
			// accesscode 0 selects enCode; any other value selects enCodeGzip.
			if ( accesscode == 0) {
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
	public FunctionRegisterBean parse(String message) {
	    return (FunctionRegisterBean) getParseResult(message, new FunctionRegisterHandler());
	}

    /**
     * Same as parse(message), but accesscode is passed through to getParseResult.
     */
    @Override
    public FunctionRegisterBean parse(String message, int accesscode) {
        return (FunctionRegisterBean) getParseResult(message, accesscode, new FunctionRegisterHandler());
    }
}
