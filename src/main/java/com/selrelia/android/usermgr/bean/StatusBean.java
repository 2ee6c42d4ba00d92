/*
 * Carries a user's status list: a request holds only the user id, while a response holds a return
 * code plus one <Status> block per entry in mStatus. getMessage assembles <Message>, a header for
 * requests only, and <Body>, then encodes the text with the inherited encoder. parse feeds the
 * text to StatusHandler, reads the result as a UserStatusesBean and copies its header, ids, return
 * code and status list into a fresh StatusBean. mFirstId and mLastId are filled only by parse;
 * getMessage never writes them.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StatusHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 1L;

    /**
     * Created empty by the constructor, so a response built without statuses has only RtnCode in
     * its body; parse replaces it with the list from the parsed result.
     */
    public ArrayList<Status> mStatus;
    public String mFirstId;
    public String mLastId;
    public String mUserId;

    public StatusBean(){
        mStatus = new ArrayList<Status>();
    }

    @Override
    public String getMessage(int encodeType) {
        Element element = new Element();
        StringBuffer sbBody = new StringBuffer();

        String header = "";
        // 0: request, 1: response
        if (encodeType == 0){
            header = getHeaderStr(encodeType);
        }

        try {
            sbBody.setLength(0);
            // Status blocks are collected apart from the top-level fields and appended after them,
            // so RtnCode comes before every <Status> in the body.
            StringBuffer sbItem = new StringBuffer();
            if (encodeType == 0){
                element.addField("UserID", mUserId);
            }
            else if (encodeType == 1){
                element.addField("RtnCode", this.mRtnCode);
                Element elementItem = null;
                for (Status status : mStatus){
                    elementItem = new Element();
                    elementItem.addField("StatusID", status.mStatusId);
                    elementItem.addField("UserID", status.mUserId);
                    elementItem.addField("Content", status.mContent);
                    elementItem.addField("Time", status.mTime);
                    elementItem.addField("IconUrl", status.mIconUrl);
                    // Entries are joined with no newline between them; a null entry in mStatus
                    // makes the field read above throw NullPointerException.
                    sbItem.append("<Status>" + elementItem.writeToString() + "</Status>");
                }
            }
            sbBody.append("<Body>\n" + element.writeToString() + sbItem.toString() + "</Body>\n");
        } catch (UserMgrException ex) {
            // Any UserMgrException from building the fields is printed and the method returns
            // null.
            ex.printStackTrace();
            return null;
        }

        return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
    }

    /**
     * Builds the same text as getMessage(int); encoderStyle 0 selects enCode and any other value
     * the gzip encoder that getMessage(int) always uses.
     */
    public String getMessage(int encodeType, int encoderStyle) {
        Element element = new Element();
        StringBuffer sbBody = new StringBuffer();

        String header = "";
        if (encodeType == 0){
            header = getHeaderStr(encodeType);
        }

        try {
            sbBody.setLength(0);
            StringBuffer sbItem = new StringBuffer();
            if (encodeType == 0){
                element.addField("UserID", mUserId);
            }
            else if (encodeType == 1){
                element.addField("RtnCode", this.mRtnCode);
                Element elementItem = null;
                for (Status status : mStatus){
                    elementItem = new Element();
                    elementItem.addField("StatusID", status.mStatusId);
                    elementItem.addField("UserID", status.mUserId);
                    elementItem.addField("Content", status.mContent);
                    elementItem.addField("Time", status.mTime);
                    elementItem.addField("IconUrl", status.mIconUrl);
                    sbItem.append("<Status>" + elementItem.writeToString() + "</Status>");
                }
            }
            sbBody.append("<Body>\n" + element.writeToString() + sbItem.toString() + "</Body>\n");
        } catch (UserMgrException ex) {
            ex.printStackTrace();
            return null;
        }

        // 0: plain encoding, otherwise gzip
        if (encoderStyle == 0){
            return enCode("<Message>\n" + header + sbBody.toString() + "</Message>\n");
        }else{
            return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
        }
    }
	
    @Override
    public StatusBean parse(String message) {
        StatusHandler handler = new StatusHandler();
        StatusBean bean = new StatusBean();
        // The handler's result is cast to UserStatusesBean, not to this class, so its fields are
        // copied over one by one; a result of another type makes the cast throw
        // ClassCastException, and a null result fails with NullPointerException on the next line.
        UserStatusesBean bean2 = (UserStatusesBean)getParseResult(message, handler);
        
        bean.setHeader(bean2.getHeader());
        bean.mFirstId = bean2.mFirstId;
        bean.mLastId = bean2.mLastId;
        bean.setRtnCode(bean2.getRtnCode());
        bean.mUserId = bean2.mUserId;
        // Assigns the same list object, not a copy.
        bean.mStatus = bean2.mStatusList;
        return bean;
    }

    @Override
    public StatusBean parse(String message, int encoderStyle) {
        StatusHandler handler = new StatusHandler();
        StatusBean bean = new StatusBean();
        // Same copying as parse(String); only the decoding step takes encoderStyle.
        UserStatusesBean bean2 = (UserStatusesBean)getParseResult(message,encoderStyle, handler);
        bean.setHeader(bean2.getHeader());
        bean.mFirstId = bean2.mFirstId;
        bean.mLastId = bean2.mLastId;
        bean.setRtnCode(bean2.getRtnCode());
        bean.mUserId = bean2.mUserId;
        bean.mStatus = bean2.mStatusList;
        return bean;
    }
}
