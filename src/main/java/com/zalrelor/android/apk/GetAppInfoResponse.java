/*
 * Wraps an XML reply whose listed elements are decoded, through the base class, into
 * ContentValues, then exposes those elements as strings and turns their JSON contents into bean
 * lists. The constructor registers the element names and stores the text, and decode() must run
 * before any getter or list parser sees data. Two of the elements hold JSON arrays of app entries,
 * which the append and recover parsers read. The recover parser also turns size strings into a
 * number and falls back to a localized label for blank names. A separate parser reads a JSON
 * object passed in directly, and a static helper renders a Drawable into a Bitmap.
 */
package com.zalrelor.android.apk;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoResponse extends ResponseBean {
	/**
	 * These element names go to the XML handler as the labels to collect, and each getter reads
	 * the value stored under the same name.
	 */
	private String TAG_STATUS = "status";
	private String TAG_COOLMART = "json_recover_coolmart";
	private String TAG_FILE = "json_recover_file";
	private String TAG_LIST = "list";
	private String TAG_TOTAL = "total";
	private String TAG_INDEX = "index";
	private String TAG_NUM = "num";
	private String TAG_MES = "msg";
	
	private static final String TAG_LOG = "GetAppInfoResponse";
	
	public GetAppInfoResponse(){
		
	}
	
	/**
	 * Only stores the text and labels, so nothing is parsed until decode() is called. The
	 * no-argument constructor leaves both unset, so decode() then does nothing.
	 */
	public GetAppInfoResponse(String xml){
		this.mXML = xml;
		this.mlables = new ArrayList<String>();
		this.mlables.add(TAG_STATUS);
		this.mlables.add(TAG_COOLMART);
		this.mlables.add(TAG_FILE);
		this.mlables.add(TAG_LIST);
		this.mlables.add(TAG_TOTAL);
		this.mlables.add(TAG_INDEX);
		this.mlables.add(TAG_NUM);
		this.mlables.add(TAG_MES);
	}
	
	/**
	 * Returns "" when decode() produced no values. Once decoded, an element absent from the reply
	 * gives null, since ContentValues.get returns null for a missing key. The other getters follow
	 * the same pattern.
	 */
	public String getStatus(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_STATUS);
		}
		return value;
	}
	
	public String getTotal(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_TOTAL);
		}
		return value;
	}
	
	public String getIndex(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_INDEX);
		}
		return value;
	}
	
	public String getNum(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_NUM);
		}
		return value;
	}
	
	public String getMes(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_MES);
		}
		return value;
	}
	
	public String getJsonRecoverFile(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_FILE);
		}
		return value;
	}
	public String getJsonRecoverCoolmart(){
		String value = "";
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			value = (String) contvalues.get(this.TAG_COOLMART);
		}
		return value;
	}
	
	/**
	 * Parses the json_recover_coolmart element as a JSON array, and each object must carry
	 * appName, versionName, fileUrl and packageName; the fileUrl value is stored through
	 * setFileId. A JSONException on any entry stops the loop and returns the entries built so far,
	 * and with no decoded values the list is empty.
	 */
	public ArrayList<AppInfoAppendBean> parseAppendCoolmartList(){
		ArrayList<AppInfoAppendBean> lists = new ArrayList<AppInfoAppendBean>();
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			try{
				JSONArray jsonArray = new JSONArray((String) contvalues.get(this.TAG_COOLMART));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AppInfoAppendBean data = new AppInfoAppendBean();
					data.setAppName(jsonObject.getString("appName"));
					data.setAppVersion(jsonObject.getString("versionName"));
					data.setFileId(jsonObject.getString("fileUrl"));
					data.setPackageClass(jsonObject.getString("packageName"));
				
					lists.add(data);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return lists;
		
	}
	/**
	 * Same as the coolmart parser, but reads the json_recover_file element.
	 */
	public ArrayList<AppInfoAppendBean> parseAppendFileList(){
		ArrayList<AppInfoAppendBean> lists = new ArrayList<AppInfoAppendBean>();
		ContentValues contvalues = this.getContentValues();
		if (contvalues != null) {
			try{
				JSONArray jsonArray = new JSONArray((String) contvalues.get(this.TAG_FILE));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AppInfoAppendBean data = new AppInfoAppendBean();
					data.setAppName(jsonObject.getString("appName"));
					data.setAppVersion(jsonObject.getString("versionName"));
					data.setFileId(jsonObject.getString("fileUrl"));
					data.setPackageClass(jsonObject.getString("packageName"));
					lists.add(data);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return lists;
	}
		
	/**
	 * Ignores the decoded values and parses the given string itself, which must be a JSON object
	 * with a list array. A missing key in any entry ends the parse and keeps only the earlier
	 * entries.
	 */
	public ArrayList<AppCoolmartInfoBean> parseCoolmartFlagList(String xml){
		ArrayList<AppCoolmartInfoBean> lists = new ArrayList<AppCoolmartInfoBean>();
		
		try{
			JSONObject obj = new JSONObject(xml);
			JSONArray jsonArray = obj.getJSONArray(this.TAG_LIST);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AppCoolmartInfoBean bean = new AppCoolmartInfoBean();
				bean.setPackageName(jsonObject.getString("packageName"));
				bean.setAppVersion(jsonObject.getString("apkVersion"));
				bean.setIconUrl(jsonObject.getString("icon"));
				bean.setApkSize(jsonObject.getString("size"));
				bean.setApkUrl(jsonObject.getString("url"));
				
				lists.add(bean);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * Builds one bean per entry of the json_recover_file array. appName and download fall back to
	 * the localized label_unknown when blank, but a missing key throws, and the outer catch then
	 * returns only the entries added before it. The appInfo value is itself a JSON string that is
	 * parsed again; when it is empty the entry is still added, but without version, package, URL,
	 * size, logo or checked flag.
	 */
	public ArrayList<AppInfoAppendBean> parseRecoverApkList(Context context){
		ArrayList<AppInfoAppendBean> lists = new ArrayList<AppInfoAppendBean>();
		try{
			String buff = this.getJsonRecoverFile();
			if (!TextUtils.isEmpty(buff)) {
				JSONArray jsonArray = new JSONArray(buff);
				if(jsonArray != null){
					Log.info(TAG_LOG, "return data size:"+jsonArray.length());
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					AppInfoAppendBean data = new AppInfoAppendBean();
					String appName = "";
					if (!TextUtils.isEmpty(jsonObject.getString("appName"))) {
						appName = new String(jsonObject.getString("appName"));
					}else{
						appName = AndroidLocalization.getInstance(context).getLanguage("label_unknown");
					}
					data.setAppName(appName);
					String download = "";
					if (!TextUtils.isEmpty(jsonObject.getString("download"))) {
						download = new String(jsonObject.getString("download"));
					}else{
						download = AndroidLocalization.getInstance(context).getLanguage("label_unknown");
					}
					data.setDownload(download);
					String item = "";
					item = new String(jsonObject.getString("appInfo"));
					if(item.length() > 0){
						JSONObject appInfo = new JSONObject(item);
						
						data.setAppVersion(appInfo.getString("versionName"));
						data.setPackageClass(appInfo.getString("packageName"));
						data.setFileUrl(appInfo.getString("fileUrl"));
						
						// With no fileSize, the size is recorded as 0.
						if (appInfo.has("fileSize")) {
							String filesize = appInfo.getString("fileSize");
							Log.info(TAG_LOG, "apkname is " + appName + " filesize is " + filesize );
							
		                    long  fsize = 0;
		                    // Spaces are removed first, so "1.5 MB" becomes "1.5MB". Cutting the
		                    // two-letter suffix then leaves "1.5", which gives 1.5*1024 = 1536.
		                    String subfilesize = filesize.replace(" ", "");
		                    
		                    // sizes are converted to KB
		                    if(subfilesize.endsWith("MB") || subfilesize.endsWith("mb") ){
		                   	
		                    	// Two-letter suffixes are tested before the single K and B,
		                    	// because "12MB" or "12KB" also ends in B and would otherwise be
		                    	// read by the bytes branch.
		                    	Log.info(TAG_LOG, "filesize mb  the apkname is" + appName);
		                    	fsize = Long.parseLong(Integer.toString((int)(Float.parseFloat(subfilesize.substring(0, subfilesize.length()-2))*1024)));
		                    } else if(subfilesize.endsWith("KB") || subfilesize.endsWith("kb") ){
		                    	Log.info(TAG_LOG, "filesize kb  the apkname is" + appName);
		                    	// The float is cast to int, which drops any fraction: "1.9KB"
		                    	// gives 1.
		                    	fsize = Long.parseLong(Integer.toString((int)(Float.parseFloat(subfilesize.substring(0, subfilesize.length()-2)))));
		                    }else if(subfilesize.endsWith("GB") || subfilesize.endsWith("gb") ){
		                    	Log.info(TAG_LOG, "filesize gb  the apkname is" + appName);
		                    	// "2GB" gives 2*1024*1024 = 2097152.
		                    	fsize = Long.parseLong(Integer.toString((int)(Float.parseFloat(subfilesize.substring(0, subfilesize.length()-2))*1024*1024)));
		                    }else if(subfilesize.endsWith("K") || subfilesize.endsWith("k") ){
		                     	
		                    	// A single K is treated like KB, so "512K" gives 512.
		                    	fsize = Long.parseLong(Integer.toString((int)(Float.parseFloat(subfilesize.substring(0, subfilesize.length()-1)))));
		                    }else if( subfilesize.endsWith("B") || subfilesize.endsWith("b")){
		                     	
		                    	// Bytes are divided by 1024: "2048B" gives 2.
		                    	fsize = Long.parseLong(Integer.toString((int)(Float.parseFloat(subfilesize.substring(0, subfilesize.length()-1))/1024)));
		                    }else {
		                    	// Any other text must be a plain number, which is read as a long
		                    	// without conversion. An unlisted suffix makes getLong throw
		                    	// JSONException, which ends the parse like other JSON errors. An
		                    	// unreadable number before a listed suffix throws
		                    	// NumberFormatException from parseFloat instead, and this method
		                    	// does not catch it.
		                    	fsize = appInfo.getLong("fileSize");
		                   	}
							
							data.setApkSizeData(fsize);
						}else{
							data.setApkSizeData(0);
						}
						
						// Every entry that has appInfo content starts out checked.
						data.setApkIsChecked(true);
						// An entry without a logo gets an empty URL rather than null.
						if (appInfo.has("logo")) {
							data.setDrawableUrl(appInfo.getString("logo"));
						}else{
							data.setDrawableUrl("");
						}
					}

					lists.add(data);
				}
			}
		}catch(JSONException e){
			Log.error(TAG_LOG, "JSONException is:"+e.getMessage());
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * The bitmap takes the drawable's intrinsic size, so a drawable that reports -1 for either
	 * dimension makes createBitmap throw. Opaque drawables use RGB_565, two bytes per pixel
	 * without alpha; any other drawable keeps alpha with ARGB_8888.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {    
        Bitmap bitmap = Bitmap  
                        .createBitmap(  
                                        drawable.getIntrinsicWidth(),  
                                        drawable.getIntrinsicHeight(),  
                                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888  
                                                        : Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        // The bounds must match the bitmap, or draw() would paint at the drawable's previous
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight());  
        drawable.draw(canvas);  
        return bitmap;    
	}
}
