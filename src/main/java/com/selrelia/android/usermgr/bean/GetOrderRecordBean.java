/*
 * Turns an order-record exchange into tagged message text and reads it back. getMessage fills an
 * Element from this bean's fields and wraps it as <Message>, then the header (type 0 only), then
 * <Body>. Type 0 carries mUserId. Type 1 carries mRtnCode and one <Function> block per entry in
 * mFunctions. The text then goes to an encoder. parse does the reverse: it hands incoming text and
 * a GetOrderRecordHandler to getParseResult and casts the result back to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetOrderRecordHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOrderRecordBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 1L;
	public String mUserId;
	/**
	 * The constructor starts this list empty, so getMessage(1) can loop over it straight away
	 * unless a caller later replaces it with null.
	 */
	public ArrayList<Function> mFunctions;
	
	public GetOrderRecordBean(){
		mFunctions = new ArrayList<Function>();
	}

    @Override
    public String getMessage(int type) {
        String here = null;Element httpE = new Element();
        try {
            String header = "";
            // Only type 0 asks getHeaderStr for a header; type 1 and any other value leave it as
            // the empty string, so nothing appears between <Message> and <Body>.
            if (type == 0) {
                header = getHeaderStr(type);
            }

            StringBuffer functionBuffer = new StringBuffer();
            if (type == 0) {
                httpE.addField("UserID", mUserId);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                // Each Function gets its own Element, so its seven fields stay inside their own
                // <Function> tag; with two entries the body holds the RtnCode fields followed by
                // <Function>…</Function><Function>…</Function>, in list order.
                for(Function e : mFunctions){
                	Element functionE = new Element();
                	functionE.addField("BusinessID", e.mBusinessID);
                	functionE.addField("BIconUrl", e.mIconUrl);
                	functionE.addField("FunctionID", e.mFunctionID);
                	functionE.addField("FName", e.mName);
                	functionE.addField("FDescription", e.mDescription);
                	functionE.addField("DateBegin", e.mDateBegin);
                	functionE.addField("DateEnd", e.mDateEnd);
                	functionBuffer.append("<Function>" + functionE.writeToString() + "</Function>");
                }
				
            } 
            // The nested Function blocks come after the top-level fields; for a type other than 0
            // or 1 no field is added at all, leaving only the Message and Body tags around
            // whatever an empty Element writes.
            String msgBody = "<Body>\n" + httpE.writeToString() + functionBuffer.toString()
                    + "</Body>\n";
            here = "<Message>\n" + header + msgBody + "</Message>\n";

            // This form always uses enCodeGzip; the two-argument overload lets the caller choose.
            return enCodeGzip(here);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Builds exactly the same text as getMessage(int), but enCodeType 0 selects enCode and every
     * other value selects enCodeGzip, so getMessage(t, 1) returns the same as getMessage(t).
     */
    public String getMessage(int type, int enCodeType) {
        String here = null;Element httpE = new Element();
        try {
            String header = "";
            if (type == 0) {
                header = getHeaderStr(type);
            }

            StringBuffer functionBuffer = new StringBuffer();
            if (type == 0) {
                httpE.addField("UserID", mUserId);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                for(Function e : mFunctions){
                	Element functionE = new Element();
                	functionE.addField("BusinessID", e.mBusinessID);
                	functionE.addField("BIconUrl", e.mIconUrl);
                	functionE.addField("FunctionID", e.mFunctionID);
                	functionE.addField("FName", e.mName);
                	functionE.addField("FDescription", e.mDescription);
                	functionE.addField("DateBegin", e.mDateBegin);
                	functionE.addField("DateEnd", e.mDateEnd);
                	functionBuffer.append("<Function>" + functionE.writeToString() + "</Function>");
                }
				
            } 
            String msgBody = "<Body>\n" + httpE.writeToString() + functionBuffer.toString()
                    + "</Body>\n";
            here = "<Message>\n" + header + msgBody + "</Message>\n";
         
            if(enCodeType == 0 ){
            	return enCode(here);
            }else{
            	return enCodeGzip(here);
            }
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GetOrderRecordBean parse(String msgStr) {
		// The cast relies on getParseResult, driven by GetOrderRecordHandler, producing a
		// GetOrderRecordBean.
		return (GetOrderRecordBean)getParseResult(msgStr, new GetOrderRecordHandler());
	}
    
    @Override
    public GetOrderRecordBean parse(String xml , int decodeType) {
    	// decodeType goes straight to getParseResult; this class does not interpret it.
    	return (GetOrderRecordBean)getParseResult(xml, decodeType, new GetOrderRecordHandler());
    }
    
}
