/*
 * Builds and parses the message text for fetching user details by a KuPan token. For type 0,
 * getMessage writes the header and the KuPanToken field. For type 1 it writes RtnCode, Acount,
 * UserID and IsVip. The fields are wrapped in Body and Message tags and encoded. parse hands text
 * and a GetUserInfoByKuPanTokenHandler to getParseResult and casts the result to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetUserInfoByKuPanTokenHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetUserInfoByKuPanTokenBean extends Message implements MessageEx , Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Written under the tag KuPanToken, and only in type 0 messages.
     */
    public String mKupanToken = null;
    public String mUserId = null;
    /**
     * Written under the tag Acount in type 1 messages.
     */
    public String mUserAccount = null;
    public String mIsVip = null;

    @Override
    public String getMessage(int type) {
        String msgstr = "";
        Element httpE = new Element();
        try {
            // The header is added only for type 0; a type 1 message goes straight from <Message>
            // to <Body>.
            if (type == 0) {
                msgstr = getHeaderStr(type);
            }
            if (type == 0) {
                httpE.addField("KuPanToken", mKupanToken);
            } else if (type == 1) {
                // The field order is fixed here: RtnCode, Acount, UserID, IsVip. Any other type
                // adds nothing, leaving an empty Body.
                httpE.addField("RtnCode", mRtnCode);
                httpE.addField("Acount", mUserAccount);
                httpE.addField("UserID", mUserId);
                httpE.addField("IsVip", mIsVip);
            }
            msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
            msgstr = "<Message>\n" + msgstr + "</Message>\n";
            // Always encoded with enCodeGzip; a UserMgrException from any step is printed and null
            // is returned.
            return enCodeGzip(msgstr);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds the same text as getMessage(int); encodeType 0 selects enCode, and every other value
     * selects enCodeGzip.
     */
    public String getMessage(int type, int encodeType) {
    	String msgstr = "";
    	Element httpE = new Element();
    	try {
    		if (type == 0) {
    			msgstr = getHeaderStr(type);
    		}
    		if (type == 0) {
    			httpE.addField("KuPanToken", mKupanToken);
    		} else if (type == 1) {
    			httpE.addField("RtnCode", mRtnCode);
    			httpE.addField("Acount", mUserAccount);
    			httpE.addField("UserID", mUserId);
    			httpE.addField("IsVip", mIsVip);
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
    public GetUserInfoByKuPanTokenBean parse(String msgStr) {
        // The cast assumes GetUserInfoByKuPanTokenHandler makes getParseResult return a
        // GetUserInfoByKuPanTokenBean.
        return (GetUserInfoByKuPanTokenBean) getParseResult(msgStr,
                new GetUserInfoByKuPanTokenHandler());
    }

    @Override
    public GetUserInfoByKuPanTokenBean parse(String xml,int decodeType) {
        return (GetUserInfoByKuPanTokenBean) getParseResult(xml,decodeType,
                new GetUserInfoByKuPanTokenHandler());
    }

}
