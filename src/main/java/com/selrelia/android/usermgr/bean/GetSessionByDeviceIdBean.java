/*
 * Builds and parses the message text for looking up sessions by device. For type 0, getMessage
 * writes a header and the UserID and DeviceId fields. For type 1 it writes RtnCode and one Session
 * field per string in mSessions, all in a single Element. That Element is wrapped in Body and
 * Message tags and encoded. parse runs text through a GetSessionByDeviceIdHandler via
 * getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetSessionByDeviceIdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSessionByDeviceIdBean extends Message implements MessageEx, Serializable {
    private static final long serialVersionUID = 1L;
    public String mUserId;
    public String mDeviceId;
    /**
     * The constructor sets this to an empty list, so a type 1 message with no sessions holds only
     * RtnCode.
     */
    public ArrayList<String> mSessions;

    public GetSessionByDeviceIdBean() {
        mSessions = new ArrayList<String>();
    }

    @Override
    public String getMessage(int type) {
        Element httpE = new Element();;
        try {
            String msgstr = "";
            // For type 0 the header string becomes the start of msgstr, and the body is appended
            // after it.
            if (type == 0) {
                msgstr = getHeaderStr(type);
            }
            
            if (type == 0) {
                httpE.addField("UserID", mUserId);
                httpE.addField("DeviceId", mDeviceId);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                // Sessions are not nested: each one adds another Session field to the same
                // Element, so two sessions give two Session entries after RtnCode, in list order.
                for (String session : mSessions) {
                    httpE.addField("Session", session);
                }
            }
            msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
            // Wrapping happens last, so the final order is <Message>, header (type 0 only),
            // <Body>…</Body>, </Message>.
            msgstr = "<Message>\n" + msgstr + "</Message>\n";
            return enCodeGzip(msgstr);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Produces the same text as getMessage(int), then encodeType 0 selects enCode and every other
     * value selects enCodeGzip.
     */
    public String getMessage(int type, int encodeType) {
    	Element httpE = new Element();;
    	try {
    		String msgstr = "";
    		if (type == 0) {
    			msgstr = getHeaderStr(type);
    		}
    		
    		if (type == 0) {
    			httpE.addField("UserID", mUserId);
    			httpE.addField("DeviceId", mDeviceId);
    		} else if (type == 1) {
    			httpE.addField("RtnCode", mRtnCode);
    			for (String session : mSessions) {
    				httpE.addField("Session", session);
    			}
    		}
    		
    		msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
    		msgstr = "<Message>\n" + msgstr + "</Message>\n";
    		if(encodeType == 0){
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
    public GetSessionByDeviceIdBean parse(String msgStr) {
        return (GetSessionByDeviceIdBean) getParseResult(msgStr, new GetSessionByDeviceIdHandler());
    }

    /**
     * Unlike the other parse, there is no cast here; the return type is whatever Message subtype
     * the call site expects.
     */
    @Override
    public <T extends Message> T parse(String xml,int decodeType) {
        return getParseResult(xml,decodeType, new GetSessionByDeviceIdHandler());
    }

}
