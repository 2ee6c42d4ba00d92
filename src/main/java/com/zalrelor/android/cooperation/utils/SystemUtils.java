/*
 * Static helpers end the app's process, send a badge-count broadcast and read a verification code
 * from the SMS inbox. Instance helpers, reached through the eager singleton from getIns(), turn
 * audio lengths in seconds into minute and second text, or read a file's duration with
 * MediaPlayer.
 */
package com.zalrelor.android.cooperation.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class SystemUtils {

	private static final String TAG = "SystemUtils";
	private static final SystemUtils mSystemUtils = new SystemUtils();
	public static SystemUtils getIns() {
		return mSystemUtils;
	}
	
	private final int TEXT_SIZE_NORMAL = 17;
    private final int TEXT_SIZE_MIDDLE = 19;
    private final int TEXT_SIZE_LARGE  = 21;
	
// ----------------------------System Alert---------------------------------------------------------
	/**
	 * 杀死当前进程及后台进程
	 * @param context
	 */
	public static void killApplicationProcess(Context context) {
		Log.i(TAG, "kill Application Background Process");
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Background processes are killed first because killProcess on this process's own pid ends
		// it, so nothing after it runs.
		activityManager.killBackgroundProcesses(context.getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
     * 杀死当前进程
     * @param context
     */
    public static void finalkillApplicationProcess(Context context) {   
        Intent home = new Intent(Intent.ACTION_MAIN);   
        home.addCategory(Intent.CATEGORY_HOME);   
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
        // not an Activity.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        context.startActivity(home);   
        System.exit(0);
        
        killApplicationProcess(context);
    } 
    
    public static void showNum(Context context,int showNum){
        String ACTION = "yulong.intent.action.SHOW_NUM_CHANGED";
        Intent intent = new Intent(ACTION);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", "com.gallavio.android.activities.CoolWinLauncherActivity");
        // A negative count is sent as 0; for example, -3 broadcasts 0.
        intent.putExtra("showNum", (showNum<0?0:showNum));
        context.sendBroadcast(intent);
    }
	
	/**
	 * 从收件箱短信中读取验证码
	 */
	public static String getSmsVerifyCode(Context mContext, String smsMessageTag) {
		String contCode = null;
		Cursor cursor = null;
		
		try {
			cursor = mContext.getContentResolver().query(
					Uri.parse("content://sms/inbox"), null, null, null, "date desc");
			boolean run = false;
			if (cursor != null) {
				cursor.moveToFirst();
				// The inbox is queried newest first ("date desc"). In a do-while, continue jumps
				// to the loop condition, so a skipped message still advances the cursor.
				do {
					String body = cursor.getString(cursor.getColumnIndex("body"));
					int index_PhoneNumber = cursor.getColumnIndex("address");
					String phone = cursor.getString(index_PhoneNumber);
					
					 Log.e("SmsContentObserver", "phone = " + phone);
					 Log.e("SmsContentObserver", "smsMessageTag = " + smsMessageTag);
					if (body == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsMessageTag)) {
						 continue;
					}
				
					if (body.contains(smsMessageTag)) {
						int index = body.indexOf(smsMessageTag);
						String nextString = body.substring(index + smsMessageTag.length());
						if (!TextUtils.isEmpty(nextString)) {
							// Takes the four characters right after the tag. With tag "code:" and
							// body "code:123456", this yields "1234". A remainder shorter than
							// four throws inside the try, and the method returns null.
							contCode = nextString.substring(0, 4);
						}
						
						if (!TextUtils.isEmpty(contCode)) {
							break;
						}
					}
					run = true;
				
				} while (cursor.moveToNext() && !run);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		
		return contCode;
	} 

// ----------------------------Time Manage----------------------------------------------------------
	 /**
     *格式化录音时长 
     * @param recordLength
     * @return
     */
    public String getRecordLengthString(long recordLength){
    	int tempMinitures = 0;
    	// Seconds become minutes and seconds: 125 gives "2'5''", 60 gives "1'" (zero seconds are
    	// left out), and 0 gives an empty string.
    	int tempSeconds = (int)recordLength;
    	if(recordLength>=60){
    		tempMinitures = (int)(recordLength/60);
    		tempSeconds = (int)(recordLength%60);
    	}
    	StringBuilder sb = new StringBuilder();
    	sb.append(tempMinitures>0?tempMinitures+"'":"");
    	sb.append(tempSeconds>0?tempSeconds+"''":"");
        return sb.toString();
    }
    
    public int getRecordLengthInt(Context mContext,String strPath)
    {   
    	File file = new File(strPath);
        
	    if(file != null && file.exists())
		{
	    	 MediaPlayer mediaplayer = MediaPlayer.create(mContext,Uri.parse(strPath));
	        if(mediaplayer != null)
	        {
	            int duration = mediaplayer.getDuration();
	            mediaplayer.release();
	            // getDuration() is in milliseconds, and integer division truncates, so 2999 ms
	            // gives 2. A missing file or a failed create() returns 0.
	            return (duration/1000);
	        }
		}
	    return 0;
    }
    
    public String getVoiceLengthString(String audioLength){
    	String voiceLength = "0'";
    	if(!TextUtils.isEmpty(audioLength)){
    		// parseInt is not guarded, so non-numeric text throws NumberFormatException. Empty or
    		// null input returns "0'", but "0" returns an empty string.
    		int recordLength = Integer.parseInt(audioLength);
		    int tempMinitures = 0;
	    	int tempSeconds = recordLength;
	    	if(recordLength>=60){
	    		tempMinitures = recordLength/60;
	    		tempSeconds = recordLength%60;
	    	}
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(tempMinitures>0?tempMinitures+"'":"");
	    	sb.append(tempSeconds>0?tempSeconds+"''":"");
	    	voiceLength = sb.toString();
    	}
    	return voiceLength;
    }
}
