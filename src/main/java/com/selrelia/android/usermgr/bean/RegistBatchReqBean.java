/*
 * Builds and reads the batch-registration message, whose body holds one Item element per entry of
 * mAccountList. Both getMessage overloads build the same text: a header string only for request
 * flag 0, then a Body holding the header Element and the joined items, all inside a Message
 * element. The one-argument form always passes that text to enCodeGzip. The two-argument form uses
 * enCode when code is 0 and enCodeGzip otherwise. The parse methods go the other way, giving
 * getParseResult a new RegistBatchReqBeanHandler and casting what it returns to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RegistBatchReqBeanHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 批量注册请求Bean
 * 
 */
public class RegistBatchReqBean  extends Message implements MessageEx,Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both directions read this list. In a request each entry supplies user name, password and
	 * phone; in a response each supplies type, user name and ID. An empty list yields a Body with
	 * no Item elements.
	 */
	public ArrayList<ThirdParty> mAccountList = new ArrayList<ThirdParty>();
	
	@Override
	public String getMessage(int iRequestFlag) {
		Element header = new Element();
		StringBuffer accountListMsg = new StringBuffer();
		String headerStr;
		String bodyStr;
		try {
			
			// 0 为请求，1 为响应
			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			} else {
				headerStr = "";
			}
			
			// Flag 0 puts no fields on the header Element, and flag 1 adds only RtnCode. Any other
			// flag adds neither fields nor items, so the Body holds just the unfilled header
			// Element and headerStr stays empty.
			if (iRequestFlag == 0) {
				for (ThirdParty p : mAccountList) {
					Element item = new Element();
					item.addField("ThirdPartyUserName", p.mThirdPartyUserName);
					item.addField("ThirdPartyPassword", p.mThirdPatryPassword);
					item.addField("ThirdPartyPhone", p.mThirdPartyPhone);
					// Request items have newlines around the fields, while response items below
					// are joined with no newlines. Two accounts give two Item blocks back to back,
					// in list order.
					accountListMsg.append("<Item>\n" + item.writeToString() + "</Item>\n");
				}
				
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
				for (ThirdParty p : mAccountList) {
					Element item = new Element();
					item.addField("ThirdPartyType", p.mThirdPartyType);
					item.addField("ThirdPartyUserName", p.mThirdPartyUserName);
					item.addField("ThirdPartyID", p.mThirdPartyID);
					accountListMsg.append("<Item>" + item.writeToString() + "</Item>");
				}
			} 

			bodyStr = "<Body>\n" + header.writeToString()
					+ accountListMsg.toString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
	}
	
	public String getMessage(int iRequestFlag,int code){
		Element header = new Element();
		StringBuffer accountListMsg = new StringBuffer();
		String headerStr;
		String bodyStr;
		try {
			
			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			} else {
				headerStr = "";
			}
			
			if (iRequestFlag == 0) {
				for (ThirdParty p : mAccountList) {
					Element item = new Element();
					item.addField("ThirdPartyUserName", p.mThirdPartyUserName);
					item.addField("ThirdPartyPassword", p.mThirdPatryPassword);
					item.addField("ThirdPartyPhone", p.mThirdPartyPhone);
					accountListMsg.append("<Item>\n" + item.writeToString() + "</Item>\n");
				}
				
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
				for (ThirdParty p : mAccountList) {
					Element item = new Element();
					item.addField("ThirdPartyType", p.mThirdPartyType);
					item.addField("ThirdPartyUserName", p.mThirdPartyUserName);
					item.addField("ThirdPartyID", p.mThirdPartyID);
					accountListMsg.append("<Item>" + item.writeToString() + "</Item>");
				}
			} 

			bodyStr = "<Body>\n" + header.writeToString()
					+ accountListMsg.toString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
    	// Code 0 picks enCode. Any other value, such as 1 or -1, picks enCodeGzip, which is the
    	// path the one-argument overload always takes.
    	if (code == 0) {
    		return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
    	} else {
    		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n"); 
    	}
		
	}

	@Override
	public RegistBatchReqBean parse(String strMessage) {
		
		RegistBatchReqBeanHandler handler = new RegistBatchReqBeanHandler();
		
		return (RegistBatchReqBean)getParseResult(strMessage,handler);
	}
	
	@Override
	public RegistBatchReqBean parse(String strMessage,int code) {
		
		RegistBatchReqBeanHandler handler = new RegistBatchReqBeanHandler();
		RegistBatchReqBean bean = (RegistBatchReqBean)getParseResult(strMessage,code,handler);
		
		return bean;
	}

}
