/*
 * Builds status texts for the sync home screen and keeps a few boolean flags in the check_version
 * preferences. getDefaultSummary and getResultSummary choose a message from the sync result code
 * and the source key: cardcontact, photo, crecord, sms and audio get backup wording, all other
 * keys sync wording. Both use createLastSyncedString for times and getSourceDescriptionName for
 * the running text. vertifyPassword checks a password through the passed client's authenticate
 * call. The version-ignore and guide methods read and write keys in one shared preferences file
 * through the stored Context.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivityBiz{
    /**
     * Supplies string resources and preferences; most methods read it.
     */
    private Context mContext;
    private final String TAG = "HomeActivityBiz";

        public HomeActivityBiz(Context context) {
            this.mContext = context;
        }

        /**
         * 获取默认显示信息
         * @param source String
         * @param mLastSyncTime long
         * @param mEnabled boolean
         */
        public String getDefaultSummary(String source, long mLastSyncTime, long result,long sync_mode, boolean mEnabled,boolean isAblum) {
            String defualtSummary ;
            //未开启且从未同步过
            if(mEnabled==false&&mLastSyncTime==0){
            	// The five backup keys get 'backup' texts; any other key, e.g. contacts or
            	// calendar, gets 'sync' texts. The same five keys are tested in every branch here
            	// and in getResultSummary.
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
		        	defualtSummary =mContext.getString(R.string.zalrelor_autobackup_closed);//"自动备份已关闭"
		        } else {
		        	defualtSummary =mContext.getString(R.string.zalrelor_autosync_closed);//"自动同步已关闭"
		        }
            } else if (result == SyncConst.RESULT_SUCCESS){
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		// A zero time shows the 'auto backup opened' text; otherwise only the
            		// formatted time, without the last-backup prefix.
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
            			defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autobackup_opened):createLastSyncedString(mLastSyncTime));//"自动备份已开启"
            		} else{
            			// Non-album backup sources show the last-backup prefix plus the time, or
            			// an empty summary when the time is 0.
            			if (mLastSyncTime != 0) {
            				defualtSummary = mContext.getString(R.string.zalrelor_last_backup)
            				+ createLastSyncedString(mLastSyncTime);
            			} else {
            				defualtSummary = "";
            			}
            		}
            	} else {
            		// Sync sources show the formatted time, or the 'auto sync opened' text when
            		// the time is 0.
            		defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autosync_opened):createLastSyncedString(mLastSyncTime));//"自动同步已开启"
            	}
            } else if (result == SyncConst.RESULT_CANCELED) {
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
            			defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autobackup_opened):createLastSyncedString(mLastSyncTime));//"自动备份已开启"
            		} else{
            			if (mLastSyncTime != 0) {
            				defualtSummary = mContext.getString(R.string.zalrelor_last_backup)
            				+ createLastSyncedString(mLastSyncTime);
            			} else {
            				defualtSummary = "";
            			}
            		}
            	} else {
            		defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autosync_opened):createLastSyncedString(mLastSyncTime));
            	}
            } else if (result == SyncConst.RESULT_RUNNING){
            	if (source.equals("cardcontact")
						|| source.equals("photo")
						|| source.equals("crecord")
						|| source.equals("sms")
						|| source.equals("audio")) {
					// The running prefix is followed by the localized source name, e.g. the sms
					// key appends the SMS name string; mLastSyncTime is not used here.
					defualtSummary = (mContext.getString(R.string.zalrelor_backup_running)) + getSourceDescriptionName(source);
				} else {
            		defualtSummary = (mContext.getString(R.string.zalrelor_sync_running)) + getSourceDescriptionName(source);
            	}
            }else{
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
            			defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autobackup_opened):createLastSyncedString(mLastSyncTime));//"自动备份已开启"
            		} else{
            			if (mLastSyncTime != 0) {
            				defualtSummary = mContext.getString(R.string.zalrelor_last_backup)
            				+ createLastSyncedString(mLastSyncTime);
            			} else {
            				defualtSummary = "";
            			}
            		}
            	}else {
            		defualtSummary = (mLastSyncTime==0?mContext.getString(R.string.zalrelor_autosync_opened):createLastSyncedString(mLastSyncTime));
            	}
            }
            return defualtSummary;
        }

        /**
		 * 获取结果显示信息
		 * @param mLastSyncTime long
		 * @return String
		 */
        public String getResultSummary(String source, long mLastSyncTime, long result,boolean isAblum) {
            // Unlike getDefaultSummary, there is no enabled check and no zero-time check: every
            // non-running case formats mLastSyncTime, so 0 is shown as the epoch instant in the
            // local time zone.
            String summary;
            if (result == SyncConst.RESULT_SUCCESS){
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
        				summary = createLastSyncedString(mLastSyncTime);
                	} else{
                		summary = mContext.getString(R.string.zalrelor_last_backup)
                			 + createLastSyncedString(mLastSyncTime);
                	}
            	} else {
            		summary = createLastSyncedString(mLastSyncTime);
            	}
            } else if (result == SyncConst.RESULT_CANCELED) {
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
        				summary = createLastSyncedString(mLastSyncTime);
                	} else{
                		summary = mContext.getString(R.string.zalrelor_last_backup)
                			 + createLastSyncedString(mLastSyncTime);
                	}
            	} else {
            		summary = createLastSyncedString(mLastSyncTime);
            	}
            } else if (result == SyncConst.RESULT_RUNNING){
            	if (source.equals("cardcontact")
						|| source.equals("photo")
						|| source.equals("crecord")
						|| source.equals("sms")
						|| source.equals("audio")) {
					summary = (mContext.getString(R.string.zalrelor_backup_running)) + getSourceDescriptionName(source);
				} else {
            		summary = (mContext.getString(R.string.zalrelor_sync_running)) + getSourceDescriptionName(source);
            	}
            }else{
            	if(source.equals("cardcontact")||source.equals("photo")||source.equals("crecord")||
            			source.equals("sms")||source.equals("audio")){
            		if(isAblum){ //备份过程中相册信息显示最后备份时间
        				summary = createLastSyncedString(mLastSyncTime);
                	} else{
                		summary = mContext.getString(R.string.zalrelor_last_backup)
                			 + createLastSyncedString(mLastSyncTime);
                	}
            	}else {
            		summary = createLastSyncedString(mLastSyncTime);
            	}
            }
            return summary;
        }

        /**
         * 获得对应的同步源描述名称信息
         * @param source
         * @return
         */
        public String getSourceDescriptionName(String source){
        	// Maps each of the ten known source keys to its display string; any other key logs and
        	// returns a diagnostic text containing the key, so callers always get a non-null
        	// string.
        	String sourceDescription = "";
        	if("contacts".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_contacts);
        	} else if("cgroup".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_contactgroup);
        	} else if("calendar".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_calendar);
        	} else if("note".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_note);
        	} else if("bookmark".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_bookmark);
        	} else if("sms".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_sms);
        	} else if("crecord".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_crecord);
        	} else if("photo".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_picture);
        	} else if("audio".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_sound_record);
        	} else if("cardcontact".equals(source)){
        		sourceDescription = mContext.getString(R.string.zalrelor_name_cardcontacts);
        	} else {
        		sourceDescription = "error source name which is: " + source;
        		Log.error(TAG, "error source which is: " + source);
        	}
        	return sourceDescription;
        }
        /**
     	 * 格式化输出时间字符串
     	 * @param lastSyncTime long
     	 * @return String
     	 */
     	private String createLastSyncedString(long lastSyncTime) {
     	    String datetimeStr;
        	//提供转换函数：
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        	datetimeStr = df.format(new Date(lastSyncTime)).toString();
     		return datetimeStr;
     	}
     	
     	/**
     	 * 验证密码重置
     	 * @param mZalrelor Zalrelor2
     	 * @param new_pwd String
     	 * @param account String
     	 * @return boolean
     	 */
     	public boolean vertifyPassword(Zalrelor2 mZalrelor, String new_pwd, String account, String username, String uid) {
     		// Authenticates with type 'pwd'; the account argument is sent as appId and new_pwd as
     		// password. Any non-null result Bundle counts as success; its contents are not
     		// inspected.
     		Bundle bundle3 = new Bundle();
    		bundle3.putString("uid",uid);
    		bundle3.putString("username",username);
    		bundle3.putString("authenticateType","pwd");//认证类型暂时指定可以是 "pwd/vcode"
    		bundle3.putString("password", new_pwd);//如果authtype指定的是 "pwd", 需要指定密码, 如果是vcode, 需要指定". Vcode
    		bundle3.putString("appId", account);
     		Bundle res = mZalrelor.authenticate(mContext,bundle3, null, null).getResult();
    		return res != null;
     	}
     	
     	/**
     	 * 忽略当前版本
     	 * @param mVersionCode String
     	 * @return void
     	 */
     	public void ignoreVersion(String mVersionCode){
     		// The empty check only logs; execution goes on and the flag is still written under
     		// that key.
     		if(mVersionCode==null || mVersionCode.equals("")){
     			Log.error(TAG, "ignoreVersion error as ignoreVersion is empty!");
     		}
     		// Ignored version codes and ShowVersionGuide share the check_version file as boolean
     		// keys; commit writes synchronously and its return value is ignored.
     		SharedPreferences preferences = mContext.getSharedPreferences("check_version", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
    		//key,value 这个版本是否需要检查升级
    		editor.putBoolean(mVersionCode, true);
    		editor.commit();
     	}
     	
     	/**
     	 * 判断是否是忽略版本
     	 * @param check String
     	 * @return boolean
     	 */
     	public boolean isVersionIgnore(String check){
     		// A null or empty code is never ignored; a code never stored reads the default false.
     		if(check==null || check.equals("")){
     			return false;
     		}
     		SharedPreferences preferences = mContext.getSharedPreferences("check_version", Context.MODE_PRIVATE);
    		boolean isShow = preferences.getBoolean(check, false);
     		return isShow;
     	}
     	
     	/**
     	 * 判断是否显示指引图
     	 * @return boolean
     	 */
     	public boolean isShowVersionGuide(){
     		SharedPreferences preferences = mContext.getSharedPreferences("check_version", Context.MODE_PRIVATE);
    		// Reads false until setShowVersionGuide has stored a value.
    		boolean isShow = preferences.getBoolean("ShowVersionGuide", false);
     		return isShow;
     	}
     	
     	/**
     	 * 设置是否显示指引图
     	 * @param isShow boolean
     	 * @return void
     	 */
     	public void setShowVersionGuide(boolean isShow){
     		SharedPreferences preferences = mContext.getSharedPreferences("check_version", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
    		//key,value   是否需要显示指引图
    		editor.putBoolean("ShowVersionGuide", isShow);
    		editor.commit();
     	}
}
