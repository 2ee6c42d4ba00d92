/*
 * Builds and parses the SetProperty message. A request (type 0) carries a header plus UserID,
 * PropertyType, StartTime, EndTime, BusinessID and ComPwd in the top-level element, followed by
 * one Item per PropertyItem holding PropertyName and PropertyValue. A response (type 1) carries
 * only RtnCode. ComPwd always passes through EncryptUtils.getMD5String, with no flag to skip it.
 * getMessage chooses enCode or enCodeGzip, and parse decodes through getParseResult with a
 * setPropertyHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.setPropertyHandler;

import java.io.Serializable;
import java.util.ArrayList;

/** <b>功能描述 :</b> SetProperty <br>
 * */
public class setPropertyBean extends Message implements MessageEx, Serializable {
	
	private static final long serialVersionUID = 1L;

	
	public String mUserId;
	
	/**
	 * Defaults to "0", so a request includes a PropertyType field even when the caller never sets
	 * it.
	 */
	public String mPropertyType ="0";
	
	/**
	 * The list order sets the order of Item blocks in the request, and an empty list produces no
	 * Item blocks.
	 */
	public ArrayList<PropertyItem> mPropertyItems = new ArrayList<PropertyItem>();
	
	/**
	 * StartTime and EndTime are copied into the request exactly as set; no formatting happens
	 * here.
	 */
	public String mStartTime;
	
	public String mEndTime;
	
	public String mBusinessId;
	
	public String mComPwd;
	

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
				element.addField("UserID", mUserId);
				element.addField("PropertyType",mPropertyType);
				element.addField("StartTime", mStartTime);
				element.addField("EndTime", mEndTime);
				element.addField("BusinessID", mBusinessId);
				// Unlike Password in WebModifyPWBean, ComPwd has no switch: the request always
				// carries getMD5String(mComPwd), so mComPwd must hold the value before that call
				// is applied.
				element.addField("ComPwd",EncryptUtils.getMD5String(mComPwd));
				
				for (PropertyItem item : mPropertyItems){
					elementSub = new Element();
					elementSub.addField("PropertyName", item.mPropertyName);
					elementSub.addField("PropertyValue", item.mPropertyValue);
					// Each property becomes "<Item>\n" + fields + "</Item>\n" after the top-level
					// fields, so two items give two such blocks inside Body.
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
				
			}
			else if (type == 1)
			{
				// A response ignores the request fields and the property list, so its Body holds
				// only RtnCode.
				element.addField("RtnCode", mRtnCode);
			}
			
			String Body ="<Body>\n" + element.writeToString()
				+ sbBuffer.toString() + "</Body>\n";

			// A UserMgrException from building or encoding is printed and turned into a null
			// return.
			return enCodeGzip("<Message>\n" + header + Body + "</Message>\n");
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * message
	 * @param type
	 * @param encodeTyep 0:Base64编码   1 GZip编码
	 */
	public String getMessage(int type,int encodeTyep) {
		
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
				element.addField("UserID", mUserId);
				element.addField("PropertyType",mPropertyType);
				element.addField("StartTime", mStartTime);
				element.addField("EndTime", mEndTime);
				element.addField("BusinessID", mBusinessId);
				element.addField("ComPwd",EncryptUtils.getMD5String(mComPwd));
				
				for (PropertyItem item : mPropertyItems){
					elementSub = new Element();
					elementSub.addField("PropertyName", item.mPropertyName);
					elementSub.addField("PropertyValue", item.mPropertyValue);
					sbBuffer.append("<Item>\n" + elementSub.writeToString() + "</Item>\n");
				}
				
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
			}
			
			String Body ="<Body>\n" + element.writeToString()
				+ sbBuffer.toString() + "</Body>\n";

			// Only 0 selects enCode; 1 and every other value use enCodeGzip.
			if (encodeTyep == 0) {
				return enCode("<Message>\n" + header + Body + "</Message>\n");
			}
			else {
				return enCodeGzip("<Message>\n" + header + Body + "</Message>\n");
			}
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.selrelia.android.usermgr.protocol.MessageEx#parse(java.lang.String)
	 */
	@Override
	public setPropertyBean parse(String temp) {
		// The cast throws ClassCastException if getParseResult returns a different type.
		return (setPropertyBean)getParseResult(temp, new setPropertyHandler());
	}

	@Override
	public setPropertyBean parse(String temp, int encodeTyep ) {
		return (setPropertyBean)getParseResult(temp, encodeTyep, new setPropertyHandler());
	}
	
}
