/*
 * Builds and parses the power-get message. A request (fieldType 0) carries a header plus UserID
 * and LastID. A response (fieldType 1) has no header and carries RtnCode, then every Authorisation
 * and every Business, each Business enclosing its Function entries. Both getMessage overloads
 * assemble the same "<Message>" text and differ only in the last encoding call. The parse
 * overloads hand a received string to getParseResult with a new PowerGetHandler and cast the
 * result back to this type.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.PowerGetHandler;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PowerGetBean extends Message implements MessageEx, Serializable
{

    private static final long serialVersionUID = 1L;
    
    /**
     * Request fields, written only when fieldType is 0; a response leaves them out.
     */
    public String mUserId;
    public String mLastId;
    
    /**
     * Response list, read only when fieldType is 1; it starts empty, so a response with nothing
     * added holds just RtnCode plus any businesses.
     */
    public ArrayList<Authorisation>  mAuthorisations = new ArrayList<Authorisation>();
    
    /**
     * Each Business is written as an element whose children come from its mFunctions list, in list
     * order.
     */
    public ArrayList<Business> mBusinesses = new ArrayList<Business>();
    
    /**
     * Only fieldType 0 gets a header. Any value other than 0 or 1 yields no header and the empty
     * body "<Body>\n</Body>\n". The result always goes through enCodeGzip, except that a
     * UserMgrException thrown while building the body makes this return null after printing the
     * stack trace.
     */
    @Override
    public String getMessage(int fieldType)
    {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try
        {
            StringBuffer temp = new StringBuffer();
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
                element.addField("LastID", mLastId);
                temp.append(element.writeToString());
            }
            else if (fieldType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
                
                // Authorisation entries are written by hand rather than through Element. Each
                // value goes through StringUtils.replaceSpecialChar before being put inside double
                // quotes, and the tag is closed with empty content.
                for (Authorisation authorisation: mAuthorisations) {
                    temp.append("<Authorisation AuthNum=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthNum) +"\" ");
                    temp.append("AuthName=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthName) +"\" ");
                    temp.append("AuthValue=\""+ StringUtils.replaceSpecialChar(authorisation.mAuthValue) +"\" ");
                    temp.append("ByAccount=\"" + StringUtils.replaceSpecialChar(authorisation.mByAccount) +"\" ");
                    temp.append("AuthDescription=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthDescription) +"\">");
                    temp.append("</Authorisation>");
                }
                
                // Business attributes use the same quoting. The opening tag is left open so that
                // the Function children land inside it before "</Business>" closes it.
                for (Business business: mBusinesses) {
                    temp.append("<Business BusinessID=\"" + StringUtils.replaceSpecialChar(business.mBusinessID) +"\" ");
                    temp.append("BName=\"" + StringUtils.replaceSpecialChar(business.mName) +"\" ");
                    temp.append("BIconUrl=\""+ StringUtils.replaceSpecialChar(business.mIconUrl) +"\" ");
                    temp.append("BDescription=\"" + StringUtils.replaceSpecialChar(business.mDescription) +"\">");
                    
                    for (Function function:business.mFunctions) {
                        // A fresh Element per function, so each <Function> holds only its own four
                        // fields and none from the previous one.
                        Element element2 = new Element();
                        element2.addField("FunctionID",function.mFunctionID);
                        element2.addField("FName",function.mName);
                        element2.addField("FDescription",function.mDescription);
                        element2.addField("ByAccount",function.mByAccount);
                        
                        temp.append("<Function>" + element2.writeToString() + "</Function>");
                    }
                    
                    temp.append("</Business>");
                }
                
            }
            // The Body wrapper is added even when temp is empty.
            body = "<Body>\n" + temp.toString()
                    + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n"
                + header + body + "</Message>\n";
        return enCodeGzip(mess);
        
    }
    
    /**
     * Builds the same text as getMessage(int). Version 0 ends in enCode, and any other version,
     * negatives included, ends in enCodeGzip.
     */
    public String getMessage(int fieldType, int version)
    {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try
        {
            StringBuffer temp = new StringBuffer();
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
                element.addField("LastID", mLastId);
                temp.append(element.writeToString());
            }
            else if (fieldType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
                
                for (Authorisation authorisation: mAuthorisations) {
                    temp.append("<Authorisation AuthNum=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthNum) +"\" ");
                    temp.append("AuthName=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthName) +"\" ");
                    temp.append("AuthValue=\""+ StringUtils.replaceSpecialChar(authorisation.mAuthValue) +"\" ");
                    temp.append("ByAccount=\"" + StringUtils.replaceSpecialChar(authorisation.mByAccount) +"\" ");
                    temp.append("AuthDescription=\"" + StringUtils.replaceSpecialChar(authorisation.mAuthDescription) +"\">");
                    temp.append("</Authorisation>");
                }
                
                for (Business business: mBusinesses) {
                    temp.append("<Business BusinessID=\"" + StringUtils.replaceSpecialChar(business.mBusinessID) +"\" ");
                    temp.append("BName=\"" + StringUtils.replaceSpecialChar(business.mName) +"\" ");
                    temp.append("BIconUrl=\""+ StringUtils.replaceSpecialChar(business.mIconUrl) +"\" ");
                    temp.append("BDescription=\"" + StringUtils.replaceSpecialChar(business.mDescription) +"\">");
                    
                    for (Function function:business.mFunctions) {
                        Element element2 = new Element();
                        element2.addField("FunctionID",function.mFunctionID);
                        element2.addField("FName",function.mName);
                        element2.addField("FDescription",function.mDescription);
                        element2.addField("ByAccount",function.mByAccount);
                        
                        temp.append("<Function>" + element2.writeToString() + "</Function>");
                    }
                    
                    temp.append("</Business>");
                }
                
            }
            body = "<Body>\n" + temp.toString()
                    + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n"
                + header + body + "</Message>\n";
        if (version == 0){
            return enCode(mess);
        } else {
            return enCodeGzip(mess);
        }
        
    }

    /**
     * Each call creates a new PowerGetHandler and casts whatever getParseResult returns to
     * PowerGetBean.
     */
    @Override
    public PowerGetBean parse(String message)
    {
        return (PowerGetBean) getParseResult(message,
                new PowerGetHandler());
    }

    /**
     * Same as parse(String), with version passed on to getParseResult.
     */
    @Override
    public PowerGetBean parse(String message, int version)
    {
        return (PowerGetBean) getParseResult(message, version,
                new PowerGetHandler());
    }

}
