/*
 * Holds shared integer codes and string keys for the phone-setting backup and restore feature. It
 * covers result states, operation kinds, the backup or recover source and intent action names,
 * along with short data-type names and summary keys. Every member is a public static final value,
 * so callers compare against these instead of repeating literals.
 */
package com.zalrelor.android.phonesetting.utils;

/**
 * 
 * Phone Setting Constants
 *
 */
public class PhoneSettingConstants {

    /**
     * Result codes are distinct, so one int can carry the state; cancel is the only negative
     * value.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_CANCEL = -1;
    public static final int RESULT_ONGOING = 2;
	public static final int RESULT_READY = 3;

    /**
     * Operation codes run from 0 to 3 with no gaps, which lets them serve as array indexes.
     */
    public static final int OPERATION_BACKUP = 0;
    public static final int OPERATION_RECOVER = 1;
    public static final int OPERATION_UPLOAD = 2;
    public static final int OPERATION_DOWNLOAD = 3;
    
    /**
     * SRC_BACKUP and SRC_RECOVER are values for the extra whose key is SRC_FROM.
     */
    public static final int SRC_BACKUP = 0;
    
    public static final int SRC_RECOVER = 1;
    
    public static final String SRC_FROM = "SRC_FROM";	
    
    /**
     * Action string for progress broadcasts; sender and receiver must use this exact text.
     */
    public static final String RECEIVE_PROGRESS_ACTION = "com.android.coolwind.action.BACKUPPROGRESS";
    
    
    /**
     * One action per settings category; each lines up by name with a DATA_ key below, for example
     * INTENT_ABOUT_IME with DATA_IME.
     */
    public static final String INTENT_ABOUT_LAUNCH = "com.zenlalio.android.backup.action.BACKUPLAUNCH";
    public static final String INTENT_ABOUT_IME = "com.zenlalio.android.backup.action.BACKUPIME";
    public static final String INTENT_ABOUT_KAVASS = "com.zenlalio.android.backup.action.BACKUPKAVASS";
    public static final String INTENT_ABOUT_BROWSER = "com.zenlalio.android.backup.action.BACKUPBROWSER";
    public static final String INTENT_QUICK_DIAL = "com.zenlalio.android.backup.action.BACKUPQUICKDIAL";
    public static final String INTENT_ABOUT_STOCK = "com.zenlalio.android.backup.action.STOCK";
    public static final String INTENT_ABOUT_SETTINGS = "com.zenlalio.android.backup.action.BACKUPSETTINGS";
    public static final String INTENT_ABOUT_CALLSETTING = "com.zenlalio.android.backup.action.BACKUPCALLSETTING";
    
    public static final String DATA_LAUNCH = "launch";
    public static final String DATA_IME = "ime";
    public static final String DATA_KAVASS = "kavass";
    public static final String DATA_BROWSER = "browser";
    public static final String DATA_SYSTEMSETTING = "systemsetting";
    public static final String DATA_QUICK_DIAL = "quickdial";
    public static final String DATA_STOCK = "stock";
    public static final String DATA_CALLSETTING = "callsetting";
    
    /**
     * Keys spelled SUMMERY as they stand; stored data under these keys is read back only with the
     * same spelling.
     */
    public static final String KEY_BACKUP_SUMMERY = "KEY_BACKUP_SUMMERY";
    public static final String KEY_RECOVERY_SUMMERY = "KEY_RECOVERY_SUMMERY";
}
