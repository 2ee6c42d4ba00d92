/*
 * Builds and parses the status-list message. A request (type 0) carries a header plus UserID,
 * FirstID and LastID; a response (type 1) carries RtnCode followed by one Status block per entry
 * of mStatusList. Both getMessage overloads assemble the same "<Message>\n" + header +
 * "<Body>\n"…"</Body>\n" + "</Message>\n" text and differ only in which encoder receives it. The
 * parse overloads decode through the inherited getParseResult with a new StatusHandler and cast
 * the result back to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StatusHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class UserStatusesBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 1L;
	
	public String mUserId;
	
    /**
     * Written only into requests, as the FirstID field; a response never reads it.
     */
    public String mFirstId;
	
    public String mLastId;
	
    /**
     * Read only when building a response, where each entry becomes one Status block; an empty list
     * yields a Body holding just the RtnCode fields.
     */
    public ArrayList<Status> mStatusList = new ArrayList<Status>();

	@Override
	public String getMessage(int type) {

		String header = "";
		
		Element elementSub = null;
		Element element = new Element();
		try
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				// Only requests get a header, so responses and any other type start from an empty
				// header string.
				header = getHeaderStr(type);
			}
			StringBuffer sbBuffer = new StringBuffer();
			if (type == 0)
			{
				element.addField("UserID", mUserId);
				element.addField("FirstID",mFirstId);
				element.addField("LastID",mLastId);
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				for (Status status : mStatusList){
					elementSub = new Element();
					elementSub.addField("StatusID", status.mStatusId);
					elementSub.addField("UserID", status.mUserId);
					elementSub.addField("Content", status.mContent);
					elementSub.addField("Time", status.mTime);
					elementSub.addField("IconUrl", status.mIconUrl);
					// Blocks are appended with no newline between them, so two statuses give
					// "<Status>…</Status><Status>…</Status>" right after the RtnCode fields.
					sbBuffer.append("<Status>" + elementSub.writeToString() + "</Status>");
				}
			}
			
			String Body =  "<Body>\n" + element.writeToString() + sbBuffer.toString()
					+ "</Body>\n";

			// A UserMgrException from Element or the encoder is printed and turned into a null
			// return, so callers must check for null.
			return enCodeGzip("<Message>\n" + header + Body + "</Message>\n");
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
	/** appoint encode type
	 * @param encodeTyep 加密类型: 0:Base64加密 1:GZiPBase64加密
	 */
	public String getMessage(int type,int encodeTyep) {

		String header = "";
		Element elementSub = null;
		Element element = new Element();
		try
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				header = getHeaderStr(type);
			}
			StringBuffer sbBuffer = new StringBuffer();
			if (type == 0)
			{
				element.addField("UserID", mUserId);
				element.addField("FirstID",mFirstId);
				element.addField("LastID",mLastId);
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				for (Status status : mStatusList){
					elementSub = new Element();
					elementSub.addField("StatusID", status.mStatusId);
					elementSub.addField("UserID", status.mUserId);
					elementSub.addField("Content", status.mContent);
					elementSub.addField("Time", status.mTime);
					elementSub.addField("IconUrl", status.mIconUrl);
					sbBuffer.append("<Status>" + elementSub.writeToString() + "</Status>");
				}
			}
			
			String Body =  "<Body>\n" + element.writeToString() + sbBuffer.toString()
					+ "</Body>\n";

			// Only 0 selects enCode; 1 and every other value fall through to enCodeGzip.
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


	@Override
	public UserStatusesBean parse(String temp) {
		// The cast throws ClassCastException if getParseResult returns anything other than a
		// UserStatusesBean.
		return (UserStatusesBean)getParseResult(temp, new StatusHandler());
	}



	@Override
	public UserStatusesBean parse(String temp, int encodeType) {
		return (UserStatusesBean)getParseResult(temp,encodeType, new StatusHandler());
	}
}
