/*
 * Builds and parses the bind query. A request (fieldType 0) sends a header and UserID. A response
 * (fieldType 1) has no header and sends RtnCode, UserID again, and the email, phone, register-type
 * and company-email values. The getMessage overloads build identical text and differ only in the
 * final enCode or enCodeGzip call. The parse overloads go through getParseResult with a new
 * QueryBindBeanHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryBindBeanHandler;

import java.io.Serializable;

public class QueryBindBean extends Message implements MessageEx,Serializable {
    

    private static final long serialVersionUID = 1L;

    /**
     * Written in both directions: alone in the request, and after RtnCode in the response.
     */
    public String mUserId;

    /**
     * This and the fields below are written only for fieldType 1.
     */
    public String mEmailActive;

    public String mPhoneNum;

    public String mPhoneActive;

    public String mRegisterType;
    
    public String mCompanyEmail;

    /**
     * Header only when fieldType is 0, and an empty Body for any value other than 0 or 1. Returns
     * null on UserMgrException, otherwise the result of enCodeGzip.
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
                element.addField("UserID", mUserId);
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                element.addField("UserID", mUserId);
                element.addField("EmailActive", mEmailActive);
                element.addField("PhoneNum", mPhoneNum);
                element.addField("PhoneActive", mPhoneActive);
                element.addField("RegisterType", mRegisterType);
                element.addField("CompanyEmail", mCompanyEmail);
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
     * Same text as getMessage(int); version 0 chooses enCode, and anything else chooses
     * enCodeGzip.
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
                element.addField("UserID", mUserId);
            } else if (fieldType == 1) {
                element.addField("RtnCode", mRtnCode);
                element.addField("UserID", mUserId);
                element.addField("EmailActive", mEmailActive);
                element.addField("PhoneNum", mPhoneNum);
                element.addField("PhoneActive", mPhoneActive);
                element.addField("RegisterType", mRegisterType);
                element.addField("CompanyEmail", mCompanyEmail);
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
     * Casts getParseResult's result with a new QueryBindBeanHandler each time; the version
     * overload below passes version through.
     */
    public QueryBindBean parse(String message) {
        return (QueryBindBean) getParseResult(message, new QueryBindBeanHandler());
    }
    
    public QueryBindBean parse(String message, int version) {
        return (QueryBindBean) getParseResult(message, version, new QueryBindBeanHandler());
    }

}
