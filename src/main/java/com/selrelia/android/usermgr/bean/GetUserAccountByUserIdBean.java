/*
 * Builds and parses the message text for looking up accounts by user ID. For type 0, getMessage
 * writes a header and one UserID field per entry in mUserIds. For type 1 it writes RtnCode plus
 * one <Item> block per AccountItem, each holding that user's ID and account list. The result is
 * wrapped in Body and Message tags and encoded. parse sends text through a
 * GetAccountByUserIdHandler via getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetAccountByUserIdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserAccountByUserIdBean extends Message implements MessageEx,Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Read only for type 0; each ID becomes a separate UserID field, so a query can ask about
     * several users in one message.
     */
    public List<String> mUserIds;
    /**
     * Read only for type 1; the constructor starts it empty, giving a body with just RtnCode.
     */
    public List<AccountItem> mAccountItems;

    public GetUserAccountByUserIdBean() {
        mUserIds = new ArrayList<String>();
        mAccountItems = new ArrayList<AccountItem>();
    }

    @Override
    public String getMessage(int type) {
        String msgstr = null;;
        Element httpE = new Element();
        try {
            String header = "";
            if (type == 0) {
                header = getHeaderStr(type);
            }
            StringBuilder accountBuffer = new StringBuilder();
            if (type == 0) {
                // With IDs "a" and "b", the top-level Element gets two UserID fields, in list
                // order; an empty list gives a body with no fields.
                for (String userId : mUserIds) {
                    httpE.addField("UserID", userId);
                }
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                // Each item gets its own Element: one UserID, then one Acount field per account
                // string. For example, a user with two accounts gives <Item> holding UserID,
                // Acount, Acount.
                for (AccountItem item : mAccountItems) {
                    Element itemElement = new Element();
                    itemElement.addField("UserID", item.mUserID);
                    for (String account : item.mAccountItems) {
                        itemElement.addField("Acount", account);
                    }

                    // Item blocks build up in accountBuffer and are placed after the top-level
                    // fields when the Body is assembled.
                    accountBuffer.append("<Item>" + itemElement.writeToString() + "</Item>");
                }
            }
            String msgBody = "<Body>\n" + httpE.writeToString() + accountBuffer.toString()
                    + "</Body>\n";
            msgstr = "<Message>\n" + header + msgBody + "</Message>\n";
            // Always encoded with enCodeGzip here; a UserMgrException anywhere in the try block is
            // printed and yields null.
            return enCodeGzip(msgstr);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Same text as getMessage(int); enCodeType 0 sends it through enCode, and every other value
     * through enCodeGzip.
     */
    public String getMessage(int type, int enCodeType) {
        String msgstr = null;;
        Element httpE = new Element();
        try {
            String header = "";
            if (type == 0) {
                header = getHeaderStr(type);
            }
            StringBuilder accountBuffer = new StringBuilder();
            if (type == 0) {
                for (String userId : mUserIds) {
                    httpE.addField("UserID", userId);
                }
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                for (AccountItem item : mAccountItems) {
                    Element itemElement = new Element();
                    itemElement.addField("UserID", item.mUserID);
                    for (String account : item.mAccountItems) {
                        itemElement.addField("Acount", account);
                    }

                    accountBuffer.append("<Item>" + itemElement.writeToString() + "</Item>");
                }
            }
            String msgBody = "<Body>\n" + httpE.writeToString() + accountBuffer.toString()
                    + "</Body>\n";
            msgstr = "<Message>\n" + header + msgBody + "</Message>\n";
            if(enCodeType == 0 ){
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
    public GetUserAccountByUserIdBean parse(String msgStr) {
        // GetAccountByUserIdHandler drives the parse, and the cast assumes it yields a
        // GetUserAccountByUserIdBean.
        return (GetUserAccountByUserIdBean) getParseResult(msgStr, new GetAccountByUserIdHandler());
    }
    
    @Override
    public GetUserAccountByUserIdBean parse(String msgStr,int decodeType) {
        return (GetUserAccountByUserIdBean) getParseResult(msgStr,decodeType, new GetAccountByUserIdHandler());
    }

}
