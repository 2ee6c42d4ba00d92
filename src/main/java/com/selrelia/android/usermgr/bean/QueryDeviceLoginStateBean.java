/*
 * Builds and parses the device login-state query. The request (fieldType 0) sends a header plus
 * the device id and type. The response (fieldType 1) returns RtnCode and LoginState. The
 * getMessage overloads share the layout and differ only in whether enCode or enCodeGzip runs last.
 * The parse overloads cast the output of getParseResult used with a new
 * QueryDeviceLoginStateHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryDeviceLoginStateHandler;

import java.io.Serializable;

public class QueryDeviceLoginStateBean extends Message implements MessageEx, Serializable{
    
    private static final long serialVersionUID = 1L;
    /**设备类型*/
    public String mDeviceType;
    /**设备唯一识别码*/
    public String mDeviceId;
    /**登录状态*/
    public String mLoginState;
    
    
    /**
     * The wire names LoginDeviceId and LoginDeviceType differ from the field names, so a handler
     * matching tags must use these. A fieldType other than 0 or 1 gives an empty Body. A
     * UserMgrException returns null, and otherwise enCodeGzip supplies the result.
     */
    @Override
    public String getMessage(int fieldType) {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try {
            if (fieldType == 0) {
                element.addField("LoginDeviceId", mDeviceId);
                element.addField("LoginDeviceType", mDeviceType);
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                element.addField("LoginState", mLoginState);
            }
            body = "<Body>\n" + element.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n" + header + body + "</Message>\n"; 
        return enCodeGzip(mess);
    }
    

    /**
     * Same body; version 0 returns enCode's result, and every other version returns enCodeGzip's.
     */
    public String getMessage(int fieldType, int version) {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try {
            if (fieldType == 0) {
                element.addField("LoginDeviceId", mDeviceId);
                element.addField("LoginDeviceType", mDeviceType);
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                element.addField("LoginState", mLoginState);
            }
            body = "<Body>\n" + element.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n" + header + body + "</Message>\n"; 
        if (version == 0){
            return enCode(mess);
        } else {
            return enCodeGzip(mess);
        }
    }

    /**
     * A fresh handler per call; the result is cast to this type, and the overload below also
     * forwards version.
     */
    @Override
    public QueryDeviceLoginStateBean parse(String message) {
        return (QueryDeviceLoginStateBean) getParseResult(message, new QueryDeviceLoginStateHandler());
    }

    @Override
    public QueryDeviceLoginStateBean parse(String message, int version) {
        return (QueryDeviceLoginStateBean) getParseResult(message, version, new QueryDeviceLoginStateHandler());
    }

    
}
