/*
 * Holds the header values shared by every backup, restore and delete request: request type, user
 * and session ids, method code, device id and model, timestamp, format code, version and index.
 * AppInfoManager fills it, and AppInfoFormatter reads each getter into its own CDATA element.
 */
package com.zalrelor.android.apk;

import java.util.ArrayList;

public class AppInfoCommonBean {	
	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null until its
	 * setter runs, and the formatter then writes an empty CDATA section for it.
	 */
	private String xmltype="";
	private String userid="";
	private String sessionid="";
	private String alttype="";
	private String deviceid="";
	private String devicetype="";
	private String backuptime="";
	private String xmlcode="";
	private String version="";
	private String index="";
	@SuppressWarnings("unused")
	private ArrayList<AppInfoAppendBean> appInfoAppendList=null;
	public void setXmlType(String xmltype)
	{
		this.xmltype=xmltype;
	}
	
	public String getXmlType()
	{
		return xmltype;
	}
	public void setUserId(String userid)
	{
		this.userid=userid;
	}
	
	public String getUserId()
	{
		return userid;
	}
	public void setSessionId(String sessionid)
	{
		this.sessionid=sessionid;
	}
	
	public String getSessionId()
	{
		return sessionid;
	}
	/**
	 * The alttype field holds the method code, such as AppInfoManager's 201 to 207 constants.
	 */
	public void setAltetype(String alttype)
	{
		this.alttype=alttype;
	}
	
	public String getAltetype()
	{
		return alttype;
	}
	public void setDeviceId(String deviceid)
	{
		this.deviceid=deviceid;
	}
	
	public String getDeviceId()
	{
		return deviceid;
	}
	public void setDeviceType(String devicetype)
	{
		this.devicetype=devicetype;
	}
	
	public String getDeviceType()
	{
		return devicetype;
	}
	public void setBackupTime(String backuptime)
	{
		this.backuptime=backuptime;
	}
	
	public String getBackupTime()
	{
		return backuptime;
	}
	
	public void setXmlCode(String xmlcode)
	{
		this.xmlcode=xmlcode;
	}
	
	public String getXmlCode()
	{
		return xmlcode;
	}
	public void setVersion(String version)
	{
		this.version=version;
	}
	public String getVersion()
	{
		return version;
	}
	public void setIndex(String index)
	{
		this.index=index;
	}
	public String getIndex()
	{
		return index;
	}
}
