/*
 * Holds shared constants for the sync screens and services: string keys for user and account
 * values, source names, numeric ids for data types and screens, request codes, and sync status and
 * result codes. Nothing is computed; every field except the two RCC_RESULT ones is a compile-time
 * constant. Several numbers repeat across groups, so a bare int such as 32 or 64 has meaning only
 * together with the group it came from.
 */
package com.zalrelor.android.sync.biz;

public class SyncViewConst {
	
    public static final String HOME_ACTIVITY = "home";
	public static final String RECOVERY_ACTIVITY = "recover";
	public static final String FIND_COOLPAD_ACTIVITY = "findCoolPadActivity";
	public static final String PERSONAL_INFO_ACTIVITY = "personalInfoActivity";
	public static final String SETTING_ACTIVITY = "settingActivity";
	/**
	 * Ends with an open query parameter, so a business value is appended directly to the string
	 * with no separator added.
	 */
	public static final String phone_web_url = "http://m.sync-portal.example/client?business="; 
	
	/**
	 * These string values act as lookup names; changing one changes the key itself, so anything
	 * already written under the old string would no longer be found through this constant.
	 */
	public static final String NAME_NOTE = "note";
	public static final String NAME_PHOTO = "photo";
	public static final String NAME_CALENDAR = "calendar";
	public static final String NAME_BOOKMARK = "bookmark";
	public static final String NAME_CONTACTS= "contacts";
	public static final String NAME_SMS = "sms";
	
	public static final String NAME_PHRASE = "phrase";
	public static final String NAME_APK_BACKUP = "apk_backup";
	public static final String NAME_PHONE_SETTINGS = "phone_settings";
	
	public static final String NAME_AUTO_SYNC = "auto_sync";
	public static final String NAME_CONTACTS_RECOVER = "contacts_recover";
	public static final String NAME_FIND_PHONE = "find_phone";
	
	public static final String NAME_SYNC_MODE = "sync_mode";
	
	public static final String NAME_CGROUP = "cgroup";
	public static final String NAME_CARDCONTACTS = "cardcontact";
	public static final String NAME_CLOUDCONTACT = "cloudcontact";
	public static final String NAME_CRECORD = "crecord";
	public static final String NAME_CONTACT_ADV_SYNC = "contact_adv_sync";
	public static final String NAME_CONTACT_REPEATE = "contact_repeate";
	public static final String NAME_SYNC_MORE = "sync_more";
	
    public static final long SYNC_STATUS_START	= 0;
    public static final long SYNC_STATUS_END	= 1;
    
    /**
     * Declared long but compared after an (int) cast in UISyncSourceController.endSession; all
     * three values fit in an int, so the cast loses nothing. That method moves progress to 100 for
     * OK (128) and RUNNING (158), while CANCELED (148) leaves progress where it was.
     */
    public static final long SYNC_RESULT_OK = 128;
    public static final long SYNC_RESULT_CANCELED = 148;
    public static final long SYNC_RESULT_RUNNING = 158;
    
    /**
     * Unlike the surrounding constants these two are not final, so any code can reassign them at
     * run time and every reader sees the new value.
     */
    public static int RCC_RESULT_OK = 0;
    public static int RCC_RESULT_FAILED = 1;
    
    public static final int NOTIFY_DATA_LIST = 6;
    
    /**
     * Minute-precision pattern in java.text date letters; HH is the 24-hour field, and MM is month
     * while mm is minute, so swapping their case changes the meaning.
     */
    public final static String TIME_1_FORMAT = "yyyy-MM-dd HH:mm";
    
    

    /**
     * Constant names and string values do not always match, for example KEY_IS_GOT_BIND_INFO maps
     * to isgetbindinfo, so search by value when tracing where a key is read.
     */
    public static final String KEY_USER_NEW_PASSWORD = "newPassword";
    public static final String KEY_USER_OLD_PASSWORD = "oldPassword";
    public static final String KEY_IS_ACTIVITY_BIND_EMAIL = "bindEmailState"; 
    public static final String KEY_IS_ACTIVITY_BIND_PHONENUMBER = "bindTelState";
    public static final String KEY_BIND_PHONENUMBER = "bindTel";
    public static final String KEY_BIND_SINAACCOUNT = "bindSina";
    public static final String KEY_BIND_EMAIL = "bindEmail";
    public static final String KEY_BIND_DEVICE_NUM = "bindDeviceCount";
    public static final String KEY_IS_GOT_BIND_INFO = "isgetbindinfo";
    
    public static final String BUNDLE_KEY_SWITCH = "key_switch";
    public static final String BUNDLE_KEY_PROGRESS = "key_progress";
    public static final String BUNDLE_KEY_SUMMARY = "key_summary";
    public static final String BUNDLE_KEY_ALARM_FLAG = "key_alarm_flag";
    public static final String BUNDLE_KEY_CARD_BACKUP_FLAG = "key_card_back_flag";

    public static final String KEY_HOST_URL = "host";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_SESSION  = "session";
    public static final String KEY_NICKNAME  = "nickname";
    public static final String KEY_USERID  = "userid";
    public static final String KEY_DEVICEID  = "deviceid";
    public static final String KEY_PASSWORD  = "password";
    public static final String KEY_PRIVATE_PASSWORD  = "privatepassword";
    public static final String KEY_PROTECTED_PASSWORD  = "protectpassword";
    public static final String KEY_EMAIL  = "email";  
    public static final String KEY_MOBILE  = "mobile";
    public static final String KEY_ISFIRSTLOGIN  = "firstlogin";
    public static final String KEY_CITYCODE = "citycode";
    public static final String KEY_SEX = "sex";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_MOOD = "mood";
    public static final String KEY_LOGINTIME = "logintime";
    public static final String KEY_RET_TIME = "rettime";
    public static final String KEY_TEL = "tel";
    public static final String KEY_SCHOOL = "school";
    public static final String KEY_AGE = "age";
    public static final String KEY_SERVERID = "serverid";
    public static final String KEY_HOBY = "hoby";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_POSTCODE = "postcode";
    public static final String KEY_COMMPANY = "company";
    public static final String KEY_REGISTER_TYPE = "registerType";

    public static final String KEY_ISNEWVERSION  = "isnewversion";

    public static final int 	SYNC_DATA_CHANGED	= 150;
    public static final int 	USER_LOG_OUT = 7;
    
    /**
     * Not all of these are powers of two (NOTES_ID 10, BOOKMARKS_ID 12), so OR-ing them can lose
     * information, and MAILS_ID and SMS_ID share 32, so both cannot be case labels in one switch.
     * ALL_ID 511 has the nine low bits set.
     */
    public static final int CONTACTS_ID		 	= 1;
    public static final int EVENTS_ID		 	= 2;
    public static final int TASKS_ID		 	= 4;
    public static final int NOTES_ID		 	= 10;
    public static final int PICTURES_ID		 	= 16;
    public static final int FILES_ID			= 256;
    public static final int MAILS_ID 	    	= 32;
    public static final int VIDEOS_ID        	= 128;
    public static final int SMS_ID		 		= 32;
    public static final int BOOKMARKS_ID	 	= 12;
    public static final int ALL_ID	    	 	= 511;
    
    public static final int CARD_CONTACTS_ID  	= 3;
    
    public static final int CONFIG_ID  		= 65;
    /**
     * Values 100 to 108 are consecutive and none repeats a data-type id above.
     */
    public static final int RECYCLE_CONTACTS_ID 		= 100;
    public static final int SYNC_RECORD_ID 		= 101;
    public static final int MORE_ID 		= 102;
    public static final int RECYCLE_CONTACTS_SEARCH_ID 		= 103;
    public static final int AUTO_SYNC_SCREEN_ID = 104;
    public static final int PHONE_SETTING_BACKUP_ID 		= 105;
    public static final int PHONE_SETTING_RECOVERY_ID 		= 106;
    public static final int CONTACT_ADV_SYNC_ID 		= 107;
    public static final int CONTACT_REAPEATE_ID 		= 108;
    
    public static final int CALL_LOG_ID  		= 64;
    
    public static final int PHONE_SETTING_ID 		= 11;
    public static final int PHONE_APP_ID 		= 14;
    
    public static final int PHRASE_ID		= 20;
    
    public static final int FINDCOOLPAD_ID		= 17;
    
    
    /**
     * Request codes run from 1001 to 1010 with no repeats, above every other id here, so a
     * returned code identifies its source on its own.
     */
    public static final int REQUEST_CODE_LAUNCH_SYNC_CONTACT 	= 1001;
    public static final int REQUEST_CODE_LAUNCH_SYNC_CALENDAR 	= 1002;
    public static final int REQUEST_CODE_LAUNCH_SYNC_NOTEPAD 	= 1003;
    public static final int REQUEST_CODE_LAUNCH_SYNC_BOOKMARK 	= 1004;
    public static final int REQUEST_CODE_LAUNCH_SYNC_SMS 		= 1005;
    public static final int REQUEST_CODE_LAUNCH_SYNC_CALLLOG 	= 1006;
    public static final int REQUEST_CODE_LAUNCH_SYNC_PIC 		= 1007;
    public static final int REQUEST_CODE_LAUNCH_SYNC_SETTINGS 	= 1008;
    public static final int REQUEST_CODE_LAUNCH_SYNC_APK		= 1009;
    
    public static final int REQUEST_CODE_LAUNCH_SYNC_FIND_COOLPAD		= 1010;
    
    /**
     * Item types count up from 0 with no gaps, so the highest value plus one (6) gives the number
     * of types.
     */
    public static final int TYPE_ADV_ITEM = 0;
    public static final int TYPE_WEBSITE_ITEM = 1;
    public static final int TYPE_SYNC_ITEM = 2;
    public static final int TYPE_PHONE_SETTING_ITEM = 3;
    public static final int TYPE_PHONE_APP_ITEM = 4;
    public static final int TYPE_FINDCOOLPAD_ITEM = 5;

    /**
     * Screen ids reuse the numbers of the matching data-type ids: SCREEN_SMS_ID and SMS_ID are
     * both 32, and SCREEN_CRECORD_ID equals CALL_LOG_ID at 64.
     */
    public static final int SCREEN_CONTACT_ID = 1;
    public static final int SCREEN_CALENDAR_ID = 2;
    public static final int SCREEN_SMS_ID = 32;
    public static final int SCREEN_NOTE_ID = 10;
    public static final int SCREEN_PHONE_SETTING_ID = 11;
    public static final int SCREEN_APK_BACKUP_ID = 14;
    public static final int SCREEN_BOOKMARK_ID = 12;
    public static final int SCREEN_FIND_PHONE_ID = 17;
    public static final int SCREEN_CRECORD_ID = 64;
    public static final int SCREEN_PICTRUE_ID = 16;
}
