/*
 * Builds and parses the message text for looking up a user ID from a user name. For type 0,
 * getMessage writes the header and UserName. For type 1 it writes RtnCode and UserID. The fields
 * are wrapped in Body and Message tags and encoded. parse passes text and a GetUserIdByNameHandler
 * to getParseResult and casts the result to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserIdByNameHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetUserIdByNameBean extends Message implements MessageEx,Serializable {
    private static final long serialVersionUID = 1L;
    public String mUserName;
    public String mUserId;

    @Override
    public String getMessage(int type) {
        String msgstr = "";
        Element httpE = new Element();
        try {
            // Only type 0 starts msgstr with the header; other types start from the empty string.
            if (type == 0) {
                msgstr = getHeaderStr(type);
            }
            if (type == 0) {
                httpE.addField("UserName", mUserName);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                httpE.addField("UserID", mUserId);
            }
            // The body is appended after any header, and the Message tags are added last, around
            // both.
            msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
            msgstr = "<Message>\n" + msgstr + "</Message>\n";
            // The single-argument form always uses enCodeGzip; on a UserMgrException it prints the
            // trace and returns null.
            return enCodeGzip(msgstr);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds the same text as getMessage(int), then encodeType 0 picks enCode and any other value
     * picks enCodeGzip.
     */
    public String getMessage(int type, int encodeType) {
    	String msgstr = "";
    	Element httpE = new Element();
    	try {
    		if (type == 0) {
    			msgstr = getHeaderStr(type);
    		}
    		if (type == 0) {
    			httpE.addField("UserName", mUserName);
    		} else if (type == 1) {
    			httpE.addField("RtnCode", mRtnCode);
    			httpE.addField("UserID", mUserId);
    		}
    		msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
    		msgstr = "<Message>\n" + msgstr + "</Message>\n";
    		if(encodeType == 0 ){
    			return enCode(msgstr);
    		}else{
    			return enCodeGzip(msgstr);
    		}
    	} catch (UserMgrException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    @Override
    public GetUserIdByNameBean parse(String msgStr) {
        // The cast assumes the handler-driven parse returns a GetUserIdByNameBean.
        return (GetUserIdByNameBean) getParseResult(msgStr, new GetUserIdByNameHandler());
    }

    @Override
    public GetUserIdByNameBean parse(String xml,int decodeType) {
        return (GetUserIdByNameBean) getParseResult(xml,decodeType,new GetUserIdByNameHandler());
    }
}
