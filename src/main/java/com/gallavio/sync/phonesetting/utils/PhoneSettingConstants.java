/*
 * Holds the shared constants for phone-setting backup and recovery. They cover intent action
 * strings for each settings category, extra keys for backup and recovery summaries, and short
 * data-type names. Also included are a progress broadcast action, result codes, operation codes,
 * and the SRC_FROM extra key with its two values. The class has only static final fields.
 */
package com.gallavio.sync.phonesetting.utils;

public class PhoneSettingConstants {
    //about settings shortcuts
	public static final String INTENT_ABOUT_SETTINGS = "com.zenlalio.android.backup.action.BACKUPSETTINGS";
	/**
	 * Each action string is distinct. The stock action ends in STOCK, without the BACKUP prefix
	 * used by the others.
	 */
	public static final String INTENT_ABOUT_CALLSETTING = "com.zenlalio.android.backup.action.BACKUPCALLSETTING";
    //about launch shortcuts
	public static final String INTENT_ABOUT_LAUNCH = "com.zenlalio.android.backup.action.BACKUPLAUNCH";
	//about browser shortcuts
	public static final String INTENT_ABOUT_BROWSER = "com.zenlalio.android.backup.action.BACKUPBROWSER";
	//about kavass shortcuts
	public static final String INTENT_ABOUT_KAVASS = "com.zenlalio.android.backup.action.BACKUPKAVASS";
    //about ime shortcuts
	public static final String INTENT_ABOUT_IME = "com.zenlalio.android.backup.action.BACKUPIME";
	
	//quick dial
	public static final String INTENT_QUICK_DIAL = "com.zenlalio.android.backup.action.BACKUPQUICKDIAL";
    //about stock shortcuts
	public static final String INTENT_ABOUT_STOCK = "com.zenlalio.android.backup.action.STOCK";
    
	//extra flag key in intent
	public static final String KEY_BACKUP_SUMMERY = "KEY_BACKUP_SUMMERY";
	public static final String KEY_RECOVERY_SUMMERY = "KEY_RECOVERY_SUMMERY";
	
	//data type
	public static final String DATA_SYSTEMSETTING = "systemsetting";
	public static final String DATA_CALLSETTING = "callsetting";
	public static final String DATA_BROWSER = "browser";
	public static final String DATA_KAVASS = "kavass";
	public static final String DATA_IME = "ime";
	public static final String DATA_STOCK = "stock";
	public static final String DATA_LAUNCH = "launch";
	public static final String DATA_QUICK_DIAL = "quickdial";
	
	//receive progress
	public static final String RECEIVE_PROGRESS_ACTION = "com.android.coolwind.action.BACKUPPROGRESS";
	
	
	//backup or sync result
	public static final int RESULT_CANCEL = -1;
	/**
	 * Result codes run from -1 for cancel up to 3 for ready. Cancel is the only negative one.
	 */
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ONGOING = 2;
	public static final int RESULT_READY = 3;
	
	
	//operations flag
	public static final int OPERATION_BACKUP = 0;
	/**
	 * Operation codes 0 to 3 share their values with the result codes and the SRC_ values, so a
	 * bare int does not show which group it came from.
	 */
	public static final int OPERATION_RECOVER = 1;
	public static final int OPERATION_UPLOAD = 2;
	public static final int OPERATION_DOWNLOAD = 3;
	//flag of backup or recovery
	public static final String SRC_FROM =  "SRC_FROM";
    /**
     * These are the values for the SRC_FROM extra. SRC_BACKUP equals OPERATION_BACKUP numerically,
     * and SRC_RECOVER equals OPERATION_RECOVER.
     */
    public static final int SRC_BACKUP = 0;
    public static final int SRC_RECOVER = 1;
    

}
