/*
 * Builds and parses the message text for an SMS channel number query. For type 0, getMessage
 * writes the header plus Operator and Imsi. For type 1 it writes RtnCode, SendSmsNum and SmsNum
 * into one Element. The Element is wrapped in Body and Message tags and then encoded. parse hands
 * text and a GetSmsChannelNumHandler to getParseResult and casts the result to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetSmsChannelNumHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class GetSmsChannelNumBean extends Message implements MessageEx, Serializable {
    private static final long serialVersionUID = 1L;
    public String mOperator;
    public String mImsi;
    /**
     * Written under the tag SmsNum, not SmsNums, in type 1 messages.
     */
    public String mSmsNums;
    public String mSendSmsNum;

    @Override
    public String getMessage(int type) {
        Element httpE = new Element();
        String msgstr = "";
        try {
            // The header is stored in msgstr after the fields are added, but it is only combined
            // with the body later, so it still comes first in the output.
            if (type == 0) {
                httpE.addField("Operator", mOperator);
                httpE.addField("Imsi", mImsi);
                msgstr = getHeaderStr(type);
            }
            // This is a separate if rather than an else branch; since type cannot be both 0 and 1,
            // at most one block runs, and any other type leaves the body empty.
            if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                httpE.addField("SendSmsNum", mSendSmsNum);
                httpE.addField("SmsNum", mSmsNums);
            }
            msgstr += "<Body>\n" + httpE.writeToString() + "</Body>\n";
            msgstr = "<Message>\n" + msgstr + "</Message>\n";
            // The single-argument form always encodes with enCodeGzip and returns null if a
            // UserMgrException occurs.
            return enCodeGzip(msgstr);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Identical text to getMessage(int); only the final step differs: encodeType 0 picks enCode,
     * and anything else picks enCodeGzip.
     */
    public String getMessage(int type, int encodeType) {
    	Element httpE = new Element();
    	String msgstr = "";
    	try {
    		if (type == 0) {
    			httpE.addField("Operator", mOperator);
    			httpE.addField("Imsi", mImsi);
    			msgstr = getHeaderStr(type);
    		}
    		if (type == 1) {
    			httpE.addField("RtnCode", mRtnCode);
    			httpE.addField("SendSmsNum", mSendSmsNum);
    			httpE.addField("SmsNum", mSmsNums);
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
    public GetSmsChannelNumBean parse(String msgStr) {
        // The cast assumes GetSmsChannelNumHandler makes getParseResult return a
        // GetSmsChannelNumBean.
        return (GetSmsChannelNumBean) getParseResult(msgStr, new GetSmsChannelNumHandler());
    }

    @Override
    public GetSmsChannelNumBean parse(String xml,int decodeType) {
        return (GetSmsChannelNumBean) getParseResult(xml,decodeType,new GetSmsChannelNumHandler());
    }

}
