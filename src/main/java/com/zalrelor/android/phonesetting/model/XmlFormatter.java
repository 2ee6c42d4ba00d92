/*
 * Builds the XML request bodies for a settings-item sync exchange. Both public methods read the
 * server-issued user and session ids from the "userinfo" preferences and write the same SetItems
 * header. They then differ only in the alttype number and the body. formatInsertOrUpdate adds an
 * Items block with four SetItem fields plus a br element, while formatSelect closes right after
 * the header. Private helpers wrap each non-empty value in CDATA and emit an empty element
 * otherwise, and every CRLF added along the way is stripped before returning.
 */
package com.zalrelor.android.phonesetting.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;

public class XmlFormatter {

/**
 * Preferences are read fresh on each call, so a changed session id is picked up without rebuilding
 * the formatter; the Items children are always written in the order DeviceID, DeviceType, FileID,
 * MD5.
 */
public String formatInsertOrUpdate(SetItem setItem , Context context){
	
	UserInfoPreferences userInfoPreferences=new UserInfoPreferences(context,"userinfo");
	
	String userId = userInfoPreferences.getString("serverId", ""); /* user id assigned by the server */
	String sessionId = userInfoPreferences.getString("sessionId", ""); 	/* session assigned by the server */
	
	StringBuffer sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
	sb.append("<SetItems>\r\n");
	sb.append("<xmlType>");
	sb.append("text/setitems-xml");
	sb.append("</xmlType>\r\n");
	sb.append(composeFieldUsersId(userId));
	sb.append(composeFieldSessionId(sessionId));
	
	sb.append("<alttype>");
	sb.append(201);
	sb.append("</alttype>\r\n");
	
	sb.append("<Items>\r\n");
	
	sb.append(composeFieldDeviceID(setItem.getDeviceID()));
	sb.append(composeFieldDeviceType(setItem.getDeviceType()));
	sb.append(composeFieldFileId(setItem.getFileid()));
	sb.append(composeFieldMd5(setItem.getVerificationcode()));
	
	sb.append("</Items>\r\n");
	sb.append("<br>").append(1).append("</br>\r\n");
	sb.append("</SetItems>");
	
	// The regex removes every CRLF, including the one after the XML declaration, so the result is
	// a single line; a CRLF inside a CDATA value is removed as well.
	return sb.toString().replaceAll("\r\n", "");
}

/**
 * Shares the header with formatInsertOrUpdate but uses alttype 208 and has no Items block or br
 * element.
 */
public String formatSelect(Context context){
	
	UserInfoPreferences userInfoPreferences=new UserInfoPreferences(context,"userinfo");
	
	String userId = userInfoPreferences.getString("serverId", ""); /* user id assigned by the server */
	String sessionId = userInfoPreferences.getString("sessionId", ""); 	/* session assigned by the server */
	
	StringBuffer sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
	sb.append("<SetItems>\r\n");
	sb.append("<xmlType>");
	sb.append("text/setitems-xml");
	sb.append("</xmlType>\r\n");
	sb.append(composeFieldUsersId(userId));
	sb.append(composeFieldSessionId(sessionId));
	
	sb.append("<alttype>");
	sb.append(208);
	sb.append("</alttype>\r\n");
	
	sb.append("</SetItems>");
	
	return sb.toString().replaceAll("\r\n", "");
}


/**
 * A null or empty id yields an empty element; otherwise "42" becomes
 * <usersid><![CDATA[42]]></usersid> followed by CRLF, and the value is passed as a format
 * argument, so a percent sign in it is not treated as a format code.
 */
private String composeFieldUsersId(String userId){
	if(TextUtils.isEmpty(userId)){
		return String.format("<usersid></usersid>\r\n");
	}
	
	return String.format("<usersid>%s</usersid>\r\n", "<![CDATA[" + userId + "]]>");
}

private String composeFieldSessionId(String sessionId){
	if(TextUtils.isEmpty(sessionId)){
		return String.format("<sessionid></sessionid>\r\n");
	}
	
	return String.format("<sessionid>%s</sessionid>\r\n", "<![CDATA[" + sessionId + "]]>");
}

/**
 * The other four helpers follow the same rule as composeFieldUsersId and differ only in the
 * element name.
 */
private String composeFieldMd5(String md5){
	if(TextUtils.isEmpty(md5)){
		return String.format("<MD5></MD5>\r\n");
	}
	
    return String.format("<MD5>%s</MD5>\r\n", "<![CDATA[" + md5 + "]]>");
}

private String composeFieldFileId(String fileId){
	if(TextUtils.isEmpty(fileId)){
		return String.format("<FileID></FileID>\r\n");
	}
	
    return String.format("<FileID>%s</FileID>\r\n", "<![CDATA[" + fileId + "]]>");
}

private String composeFieldDeviceType(String deviceType){
	if(TextUtils.isEmpty(deviceType)){
		return String.format("<DeviceType></DeviceType>\r\n");
	}
	
    return String.format("<DeviceType>%s</DeviceType>\r\n", "<![CDATA[" + deviceType + "]]>");
}

private String composeFieldDeviceID(String deviceId){
	if(TextUtils.isEmpty(deviceId)){
		return String.format("<DeviceID></DeviceID>\r\n");
	}
	
    return String.format("<DeviceID>%s</DeviceID>\r\n", "<![CDATA[" + deviceId + "]]>");
}
}
