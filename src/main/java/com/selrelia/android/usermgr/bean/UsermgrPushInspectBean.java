/*
 * Builds and parses the push inspection message around mItems. A request (type 0) lists each
 * item's UserID and DeviceType. A response (type 1) writes RtnCode, then per item the UserID
 * followed by one Session field per session. Each item is wrapped in "<Item>\n…</Item>\n" and
 * appended after the top-level element inside Body. getMessage chooses enCode or enCodeGzip, and
 * parse decodes through getParseResult with a UsermgrInspectHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UsermgrInspectHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class UsermgrPushInspectBean extends Message implements MessageEx, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by both directions: requests read mUserID and mDeviceType from each Item, and
	 * responses read mUserID and mSessions.
	 */
	public ArrayList<Item> mItems = new ArrayList<Item>();
	
	@Override
	public String getMessage(int type) {
		String header = "";
		Element element = new Element();
		try 
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				header = getHeaderStr(type);
			} 
			StringBuffer sbBuffer = new StringBuffer();
			Element elementSub = null;
			if (type == 0)
			{
				// In a request the top-level element stays empty, so Body holds only the Item
				// blocks, and with no items Body is empty.
				for (Item item : mItems){
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					elementSub.addField("DeviceType", item.mDeviceType);
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				for (Item item : mItems){
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					// Session is added repeatedly to the same element, so sessions ["a","b"] give
					// UserID, Session a, Session b inside one Item.
					for (String session : item.mSessions){
						elementSub.addField("Session", session);
					}
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
			}
			
			String body =  "<Body>\n" + element.writeToString() + sbBuffer.toString() + "</Body>\n";
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			
		} catch (UserMgrException e) 
		{	
			e.printStackTrace();
			// A null result means a UserMgrException was raised and its trace already printed.
			return null;
		}
	}
	
	public String getMessage(int type,int encodeType) {
		String header = "";
		
		Element element = new Element();
		try 
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				header = getHeaderStr(type);
			} 
			StringBuffer sbBuffer = new StringBuffer();
			Element elementSub = null;
			if (type == 0)
			{
				for (Item item : mItems){
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					elementSub.addField("DeviceType", item.mDeviceType);
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				for (Item item : mItems){
					elementSub = new Element();
					elementSub.addField("UserID", item.mUserID);
					for (String session : item.mSessions){
						elementSub.addField("Session", session);
					}
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
			}
			
			String body =  "<Body>\n" + element.writeToString() + sbBuffer.toString() + "</Body>\n";
			// Only 0 takes enCode; all other values use enCodeGzip.
			if (encodeType == 0) {
				return enCode("<Message>\n" + header + body + "</Message>\n");
			}
			else {
				return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			}
			
		} catch (UserMgrException e) 
		{	
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public UsermgrPushInspectBean parse(String temp) {
		return (UsermgrPushInspectBean)getParseResult(temp, new UsermgrInspectHandler());
	}

	/**
	 * @param temp 消息字符串
	 * @param encodeTyep 加密类型：0：BASE64  1：GZIPBASE64
	 */
	@Override
	public UsermgrPushInspectBean parse(String temp, int encodeTyep ) {
		// The cast throws ClassCastException if getParseResult returns a different type.
		return (UsermgrPushInspectBean)getParseResult(temp, encodeTyep ,new UsermgrInspectHandler());
	}
}
