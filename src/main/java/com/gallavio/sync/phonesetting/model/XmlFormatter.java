/*
 * Builds the XML request strings for saving or querying setting items. Each public method reads
 * the user's server id and session id from the "userinfo" preferences and passes them through the
 * private compose helpers. It then tags the request with an alttype code: 201 for insert or
 * update, 208 for select. Each helper writes an empty element for a null or empty value and
 * otherwise wraps the value in CDATA. Pieces are joined with CRLF during building, and every CRLF
 * is removed at the end, so the result is a single line.
 */
package com.gallavio.sync.phonesetting.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.dao.UserInfoPreferences;
import com.gallavio.sync.phonesetting.bean.SetItem;

public class XmlFormatter {
	
	/**
	 * 设置项存储及修改接口
	 */
	public String formatInsertOrUpdate(SetItem setItem,Context context) {
		UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context, "userinfo");
		// The "" default is passed for both keys. An empty result still produces the tag, as
		// <usersid></usersid>, rather than leaving it out.
		String usersId = userInfoPreferences.getString("serverId", "");
		String sessionId = userInfoPreferences.getString("sessionId", "");
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("\r\n");
        sb.append("<SetItems").append(">").append("\r\n");
        sb.append("<xmlType>").append("text/setitems-xml").append("</xmlType>").append("\r\n");
        sb.append(composeFieldUsersId(usersId));//用户唯一标识
        sb.append(composeFieldSessionId(sessionId));//登录会话标识
        sb.append("<alttype>").append("201").append("</alttype>").append("\r\n");
        //设置项列表
		sb.append("<Items>").append("\r\n");
		// Inside <Items> the order is DeviceID, DeviceType, FileID, MD5. The MD5 element carries
		// the item's verification code.
		sb.append(composeFieldDeviceID(setItem.getDeviceID()));
		sb.append(composeFieldDeviceType(setItem.getDeviceType()));
		sb.append(composeFieldFileId(setItem.getFileid()));
		sb.append(composeFieldMd5(setItem.getVerificationcode()));
		sb.append("</Items>").append("\r\n");//设置项列表
        sb.append("<br>").append(1).append("</br>").append("\r\n");
        sb.append("</SetItems>");
        // replaceAll takes a regex, which here matches the literal CR LF pair. It also removes
        // CRLF inside field values, so a DeviceID of "a\r\nb" is sent as "ab".
        return sb.toString().replaceAll("\r\n", "");
	}
	
	/**
	 * 查询云端数据
	 */
	public String formatSelect(Context context) {
		UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context, "userinfo");
		String usersId = userInfoPreferences.getString("serverId", "");
		String sessionId = userInfoPreferences.getString("sessionId", "");
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("\r\n");
        sb.append("<SetItems").append(">").append("\r\n");
        sb.append("<xmlType>").append("text/setitems-xml").append("</xmlType>").append("\r\n");
        sb.append(composeFieldUsersId(usersId));//用户唯一标识
        sb.append(composeFieldSessionId(sessionId));//登录会话标识
        // The select request carries only the identity fields and code 208, with no <Items> block.
        sb.append("<alttype>").append("208").append("</alttype>").append("\r\n");
        sb.append("</SetItems>");
        return sb.toString().replaceAll("\r\n", "");
	}
	
	
	
	private String composeFieldUsersId(String usersId) {
		// TextUtils.isEmpty is true for null as well as "", so a null id gives
		// <usersid></usersid>. A value of "42" gives <usersid><![CDATA[42]]></usersid> followed by
		// CRLF.
		if (TextUtils.isEmpty(usersId))
			  return String.format("<usersid>%s</usersid>\r\n", "");
			 else
	          return String.format("<usersid>%s</usersid>\r\n", "<![CDATA["+usersId+"]]>");
    }
	
	private String composeFieldSessionId(String sessionId) {
		if (TextUtils.isEmpty(sessionId))
			  return String.format("<sessionid>%s</sessionid>\r\n", "");
			 else
	          return String.format("<sessionid>%s</sessionid>\r\n", "<![CDATA["+sessionId+"]]>");
    }
	
	private String composeFieldMd5(String md5) {
		if (TextUtils.isEmpty(md5))
			  return String.format("<MD5>%s</MD5>\r\n", "");
			 else
          return String.format("<MD5>%s</MD5>\r\n", "<![CDATA["+md5+"]]>");
}
	
	private String composeFieldFileId(String FileId) {
		if (TextUtils.isEmpty(FileId))
			  return String.format("<FileID>%s</FileID>\r\n", "");
			 else
          return String.format("<FileID>%s</FileID>\r\n", "<![CDATA["+FileId+"]]>");
}
	
	private String composeFieldDeviceType(String DeviceType) {
		if (TextUtils.isEmpty(DeviceType))
			  return String.format("<DeviceType>%s</DeviceType>\r\n", "");
			 else
          return String.format("<DeviceType>%s</DeviceType>\r\n", "<![CDATA["+DeviceType+"]]>");
}
	
	private String composeFieldDeviceID(String DeviceID) {
		if (TextUtils.isEmpty(DeviceID))
			  return String.format("<DeviceID>%s</DeviceID>\r\n", "");
			 else
         return String.format("<DeviceID>%s</DeviceID>\r\n", "<![CDATA["+DeviceID+"]]>");
}
}
