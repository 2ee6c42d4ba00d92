/*
 * Asks the recovery server how many records of an item exist, optionally limited by a type,
 * equality or date-range condition, and returns that count. getServerNumber maps the numeric type
 * to a filter code, builds an XML CountInfo message with the stored user name and device id, and
 * sends it through HttpTransport. It parses the reply with GetRecordNumberResponse.
 * getRecoverFilter separately builds a Base64-encoded condition string for the same type codes.
 */
package com.zalrelor.android.pimrecover;

import android.content.Context;

import com.android.account.user.storage.UserInfoStorage;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.network.http.HttpTransport;

public class ServerRecoveryNumberProcess
{
	private static final String RETURN_BACK = "\r\n";
	private static final String RecoverHead = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ";
	public Context mContext;

	public ServerRecoveryNumberProcess(Context context)
	{
		// Only the application context is kept, so this object does not hold on to the caller's
		// context.
		this.mContext = context.getApplicationContext();
	}


	/**
	 * get filter condition
     */
	public String getRecoverFilter(int type, String filter,String date2)
	{
		String data = "";
		filter = getFiler(type, filter);
		// getBytes uses the platform default charset.
		filter = new String(Base64.encode(filter.getBytes()));
		date2 = new String(Base64.encode(date2.getBytes()));
		if (type == 4)
		{
			// The operators are written as &amp; so they stay literal inside XML, e.g. filter
			// "abc" gives "address&amp;EQ;YWJj".
			data = "address&amp;EQ;" + filter;
		} else if (type == 0)
		{
			// The result is a half-open range: on or after filter, and before date2.
			data = "DATE&amp;GE;" + filter + "&amp;AND;" + "DATE&amp;LT;"
					+ date2;
		} else if (type == 1 || type == 2 || type == 3)
		{
			data="type&amp;EQ;" + filter;
		}else if(type == 13)
		{	
			data = "NUMBER&amp;EQ;"+filter;
		}
		else if(type == 14)
		{
			data = "calldate&amp;GE;" + filter + "&amp;AND;"
					+ "calldate&amp;LT;" + date2;
		}else if(type == 8)
		{
			// Type 8 has filter code "1" and also matches an encoded type "4".
			data = "type&amp;EQ;"+ filter+"&amp;OR;type&amp;EQ;"+new String(Base64.encode("4".getBytes()));
		}else if(type == 11 || type == 9 || type == 10 || type == 16)
		{
			data = "type&amp;EQ;"+ filter;
		}
		return data;
	}

	/**
	 * get the number in the server
     */
	public int getServerNumber(String item, int type, String filter, String time) {
		filter = getFiler(type, filter);
		int result = -1;
		GetRecordNumberResponse response = null;
		HttpTransport transport = new HttpTransport(mContext,
				ServerRecoveryNumberProcess.class);
		try {
			String sendMsg = "";
			String receiveMsg = "";
			// Types 5, 12 and 6 ask for a plain count with no LimitInfo.
			if (type == 5
					|| type == 12
					|| type == 6) {
				sendMsg = SetRecoverBody(item);
				receiveMsg = transport.getRecoverContent(sendMsg);
				Log.info("ServerRecoveryNumberProcess getServerNumber ", "sendMsg: "+sendMsg+" receiveMsg: "+receiveMsg);
				response = new GetRecordNumberResponse(receiveMsg);
			} else {
				String[] limitData = getLimitData(type, filter, time);
				sendMsg = SetHighRecoverBody(item, limitData[0], limitData[1]);
				receiveMsg = transport.getRecoverContent(sendMsg);
				Log.info("ServerRecoveryNumberProcess getServerNumber ", "sendMsg: "+sendMsg+" receiveMsg: "+receiveMsg);
				response = new GetRecordNumberResponse(receiveMsg);
			}
			// Values are only parsed here; the finally block reads them.
			response.decode();
		} catch (Exception e) {
			Log.error("getServerNumber", "get server number error:", e);
		} finally {
			// This runs even after an exception, and response is non-null only if a reply was
			// received.
			if (response!=null&&response.getContentValues()!=null) {
				if (isDigtal(response.getServerNumber(item))) {
					result = Integer.parseInt(response.getServerNumber(item));
				}
			}
		}
		return result;
	}

	/**
	 * get the limit contend
     */
	private String[] getLimitData(int type, String filter,
			String time) {
			String[] otherTypeLimit = new String[2];
			if (type == 4||type == 13){
				otherTypeLimit[0] ="1";
				otherTypeLimit[1] =filter ;
			}
			else if(type == 0||type == 14){
				 otherTypeLimit[0] ="3";
				 otherTypeLimit[1] =filter+";"+time;
			}
			else if(type == 1 || type == 2 || type == 3){
					otherTypeLimit[0] ="2";
					otherTypeLimit[1] =filter ;
			}
			else if(type == 11 || type == 9 
					|| type == 10||type == 8){
					otherTypeLimit[0] ="2";
					otherTypeLimit[1] =filter ;
			}
			return otherTypeLimit;
	}


	/**
	 * get filter type
     */
	private String getFiler(int type, String filter) {
		// Types 1, 2 and 3 map to their own number. 11, 9 and 10 map to "2", "3" and "5", and 8
		// maps to "1"; any other type returns filter unchanged.
		if (type == 1) {
			filter = "1";
		} else if (type == 2) {
			filter = "2";
		} else if (type == 3) {
			filter = "3";
		}else if (type == 11) {
			filter = "2";
		}else if (type == 9) {
			filter = "3";
		}else if (type == 10) {
			filter = "5";
		}else if (type == 8) {
			filter = "1";
		}
		return filter;
	}

	/**
	 * The user name comes from the stored "serverId", or is empty if none is stored. Lines are
	 * separated by CRLF, and item is appended as given.
	 */
	private String SetRecoverBody(String item) {

		StringBuffer buffer = new StringBuffer();
		String usrename  = UserInfoStorage.getInstance().getString(mContext, "serverId", "");
		buffer.append(RecoverHead);
		buffer.append(RETURN_BACK);
		buffer.append("<Message>");
		buffer.append(RETURN_BACK);
		buffer.append("<Head>");
		buffer.append(RETURN_BACK);
		buffer.append("<UserName>").append(usrename);
		buffer.append("</UserName>");
		buffer.append(RETURN_BACK);
		buffer.append("<DeviceId>").append(DeviceInfoUtil.getDeviceId(mContext));
		buffer.append("</DeviceId>");
		buffer.append(RETURN_BACK);
		buffer.append("</Head>");
		buffer.append(RETURN_BACK);
		buffer.append("<Body>");
		buffer.append(RETURN_BACK);
		buffer.append("<CountInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("<Content>").append(item);
		buffer.append("</Content>");
		buffer.append(RETURN_BACK);
		buffer.append("</CountInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("</Body>");
		buffer.append(RETURN_BACK);
		buffer.append("</Message>");
		
		return buffer.toString();
	}

	/**
	 * This is the same message as SetRecoverBody with a LimitInfo block added.
	 */
	private String SetHighRecoverBody(String item, String limitType,
			String condition) {
		StringBuffer buffer = new StringBuffer();
		String usrename  = UserInfoStorage.getInstance().getString(mContext, "serverId", "");
		buffer.append(RecoverHead);
		buffer.append(RETURN_BACK);
		buffer.append("<Message>");
		buffer.append(RETURN_BACK);
		buffer.append("<Head>");
		buffer.append(RETURN_BACK);
		buffer.append("<UserName>").append(usrename);
		buffer.append("</UserName>");
		buffer.append(RETURN_BACK);
		buffer.append("<DeviceId>").append(DeviceInfoUtil.getDeviceId(mContext));
		buffer.append("</DeviceId>");
		buffer.append(RETURN_BACK);
		buffer.append("</Head>");
		buffer.append(RETURN_BACK);
		buffer.append("<Body>");
		buffer.append(RETURN_BACK);
		buffer.append("<CountInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("<Content>").append(item);
		buffer.append("</Content>");
		buffer.append(RETURN_BACK);
		buffer.append("</CountInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("<LimitInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("<Type>").append(limitType).append("</Type>");
		buffer.append(RETURN_BACK);
		buffer.append("<Condition>").append(condition)
				.append("</Condition>");
		buffer.append(RETURN_BACK);
		buffer.append("</LimitInfo>");
		buffer.append(RETURN_BACK);
		buffer.append("</Body>");
		buffer.append(RETURN_BACK);
		buffer.append("</Message>");
		return buffer.toString();
	}

	/**
	 * Accepts any value that Long.parseLong accepts; null and non-numeric text give false.
	 */
	private boolean isDigtal(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
		}
		return false;
	}

}
