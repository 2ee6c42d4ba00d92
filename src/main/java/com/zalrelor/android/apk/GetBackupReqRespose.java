/*
 * Wraps an XML reply carrying a status, two FTP entries, a version, FTP credentials, a JSON
 * payload and a list, decoded through the base class into ContentValues. As with the other
 * responses, the text-taking constructor only records the element names, and decode() must run
 * before the getters or parseAppendJsonData see any data. parseAppendJsonData reads the jsondata
 * array into beans only when the status is 200.
 */
package com.zalrelor.android.apk;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBackupReqRespose extends ResponseBean {
	private String TAG_STATUS = "status";
	private String TAG_FTP1 = "ftp1";
	private String TAG_FTP2 = "ftp2";
	private String TAG_VERSION = "version";
	private String TAG_FTPUSERNAME = "ftpusername";
	private String TAG_FTPPWD = "ftppwd";
	private String TAG_JSONDATA = "jsondata";
	private String TAG_LIST = "list";
	
	public GetBackupReqRespose(){
		
	}
	
	public GetBackupReqRespose(String xml){
		this.mXML = xml;
		this.mlables = new ArrayList<String>();
		this.mlables.add(TAG_STATUS);
		this.mlables.add(TAG_FTP1);
		this.mlables.add(TAG_FTP2);
		this.mlables.add(TAG_VERSION);
		this.mlables.add(TAG_FTPUSERNAME);
		this.mlables.add(TAG_FTPPWD);
		this.mlables.add(TAG_JSONDATA);
		this.mlables.add(TAG_LIST);
	}
	
	public String getStatus(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_STATUS);
		}
		return value;
	}
	
	public String getFtp1(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_FTP1);
		}
		return value;
	}
	
	public String getFtp2(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_FTP2);
		}
		return value;
	}
	
	public String getVersion(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_VERSION);
		}
		return value;
	}
	public String getFtpUserName(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_FTPUSERNAME);
		}
		return value;
	}
	public String getFtpPwd(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_FTPPWD);
		}
		return value;
	}
	
	/**
	 * Unlike the other getters, this one defaults to null when nothing was decoded.
	 */
	public String getJsonData(){
		String value = null;
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_JSONDATA);
		}
		return value;
	}
	
	/**
	 * Gives three kinds of result. It returns an empty list when nothing was decoded, and null
	 * when the status isn't "200" or jsondata is absent. Otherwise it returns one bean per entry
	 * with appName, packageName and the successful value, which is stored as the coolmart flag.
	 * The status is compared with equals on the stored value, so it must be present once values
	 * exist. A JSONException keeps the entries parsed before it.
	 */
	public ArrayList<AppInfoAppendBean> parseAppendJsonData(Context context){
		ArrayList<AppInfoAppendBean> lists = new ArrayList<AppInfoAppendBean>();
		ContentValues contValues = this.getContentValues();
		if (contValues != null) {
			String resultCode = (String)contValues.get(this.TAG_STATUS);
			if(resultCode.equals("200")) {
				try{
					String jsondata = (String) contValues.get(this.TAG_JSONDATA); 
					if (jsondata != null) {
						JSONArray jsonArray = new JSONArray(jsondata);
						for(int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i); 
							AppInfoAppendBean appInfo = new AppInfoAppendBean(); 
							if (appInfo != null) {
								appInfo.setAppName(jsonObject.getString("appName"));
								appInfo.setPackageClass(jsonObject.getString("packageName"));
								appInfo.setIsCoolmartFlag(jsonObject.getString("successful"));
								
								lists.add(appInfo);
							}
						}
					}else {
						lists = null;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else {
				lists = null;
			}
		}
		return lists;
	}
}
