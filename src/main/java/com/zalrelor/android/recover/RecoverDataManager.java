/*
 * Keeps each recovery source's last status in the "userconfig" preferences and turns it into
 * display text. saveConfigVaule writes a status string under RECOVER_FLAG plus a source type
 * number, folding the SMS and call-log folder sub-types onto one key each. getShowRecoverMsg reads
 * that string back through getConfigValue. It formats the string as time, optional item count and
 * localized outcome, or falls back to a localized prompt for the type. Getter/setter pairs store
 * free-form APK, SMS and call-log messages under fixed keys, returning localized defaults until
 * set, and callers share the instance from getInstance.
 */
package com.zalrelor.android.recover;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.gallavio.android.AndroidLocalization;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecoverDataManager {
	private UserConfigurePreferences userConfiger = null;
	private Context mContext;
	/**
	 * Created on the first getInstance call; later calls reuse it and ignore the context they
	 * pass.
	 */
	private static RecoverDataManager mRecoverDataManager = null;
	/**
	 * Prefix for status keys; the source type number is appended to it to form each key.
	 */
	private static final String RECOVER_FLAG = "RECOVER_SOURCE_STATUS-";

	private RecoverDataManager(Context context) {
		// Keeps the application context rather than the caller's one for the preference and
		// localization lookups.
		mContext = context.getApplicationContext();
		userConfiger = new UserConfigurePreferences(mContext, "userconfig");
	}

	public static RecoverDataManager getInstance(Context context) {
		if (mRecoverDataManager == null) {
			mRecoverDataManager = new RecoverDataManager(context);
		}
		return mRecoverDataManager;
	}

	/**
	 * Reads exactly this type's key, returning an empty string when nothing was saved under it.
	 */
	public String getConfigValue(int sourceType) {

		return userConfiger.getString(RECOVER_FLAG + sourceType, "");
	}

	public String getShowRecoverMsg(int sourceType) {

		String value = getConfigValue(sourceType);
		StringBuffer recoverTempMsg = new StringBuffer();
		String status = " ";
		int flag = -1;

		// A stored status has the form code-millis or code-millis-count. Code 0, 1 or 2 selects
		// the success, failed or cancel text, millis is formatted with TIME_LOCAL_FORMAT, and
		// count is followed by the localized "piece" word. For "1-<millis>-25" the result is "
		// <time> 25<piece> <failed text>". Any other code leaves status as a single space.
		if (!TextUtils.isEmpty(value)) {
			flag = value.indexOf("-");
			if (-1 != flag) {
				String[] valueArray = value.split("-");

				if (valueArray[0].equals("0")) {
					status = AndroidLocalization.getInstance(mContext)
							.getLanguage("high_recover_sucess");
				} else if (valueArray[0].equals("1")) {
					status = AndroidLocalization.getInstance(mContext)
							.getLanguage("high_recover_failed");
				} else if (valueArray[0].equals("2")) {
					status = AndroidLocalization.getInstance(mContext)
							.getLanguage("high_recover_cancel");
				}

				// The second field must parse as a long, so a stored value with a dash but no
				// numeric second field throws NumberFormatException here.
				Date date = new Date(Long.parseLong(valueArray[1]));
				SimpleDateFormat format = new SimpleDateFormat(TIME_LOCAL_FORMAT);
				String time = format.format(date);
				recoverTempMsg.append(" " + time);

				// The count is shown only when exactly three fields were stored, and never for
				// phone settings even then.
				if (valueArray.length == 3 && RecoverStatus.RECOVER_PHONESETTING_BY_COMMON != sourceType) {
					String piece = AndroidLocalization.getInstance(mContext)
							.getLanguage("piece");
					recoverTempMsg.append(" " + valueArray[2] + piece);
				}
				// Colons are stripped from the localized outcome text, which is always appended
				// last.
				recoverTempMsg.append(" " + status.replace(":", ""));
			}
		}

		// Reached when nothing is stored or the stored value has no dash. The message is then a
		// localized prompt chosen by type, and a type with no case, such as RECOVER_SMS_BY_INBOX,
		// yields an empty string.
		if (TextUtils.isEmpty(value) || flag == -1) {
			switch (sourceType) {
			case RecoverStatus.RECOVER_CONTACTS_BY_COMMON:
			case RecoverStatus.RECOVER_SMS_BY_COMMON:
			case RecoverStatus.RECOVER_CALLLOG_BY_COMMON:
			case RecoverStatus.RECOVER_SHORTMESSAGE_BY_COMMON:
			case RecoverStatus.RECOVER_CALENDAR_BY_COMMON:
			case RecoverStatus.RECOVER_PHOTO_BY_COMMON:
			case RecoverStatus.RECOVER_NOTE_BY_COMMON:
			case RecoverStatus.RECOVER_PHONESETTING_BY_COMMON:
			case RecoverStatus.RECOVER_PHONEAPK_BY_COMMON:
			case RecoverStatus.RECOVER_CARDCONTACTS_BY_COMMON:
			case RecoverStatus.RECOVER_BOOKMARK_BY_COMMON:
				recoverTempMsg.append(AndroidLocalization.getInstance(mContext)
						.getLanguage("recover"));
				break;
			case RecoverStatus.RECOVER_SMS_BY_CONTACTS:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_select_contacts"));
				break;
			case RecoverStatus.RECOVER_SMS_BY_TEL:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_input_telnumber"));
				break;
			case RecoverStatus.RECOVER_SMS_BY_TIME:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_input_time"));
				break;

			case RecoverStatus.RECOVER_SMS_BY_FOLDER:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_select_smsfoler"));
				break;
			case RecoverStatus.RECOVER_CALLLOG_BY_TEL:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_input_telnumber"));
				break;
			case RecoverStatus.RECOVER_CALLLOG_BY_TIME:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_input_time"));
				break;

			case RecoverStatus.RECOVER_CALLLOG_BY_FOLDER:
				recoverTempMsg
						.append(AndroidLocalization.getInstance(mContext)
								.getLanguage("high_recover_select_calllogfoler"));
			}
		}

		return recoverTempMsg.toString();
	}

	public void saveConfigVaule(int sourceType, String statusValue) {

		// SMS folder types and call log folder types each share a single status key
		if (RecoverStatus.RECOVER_SMS_BY_FOLDER == sourceType
				|| RecoverStatus.RECOVER_SMS_BY_INBOX == sourceType
				|| RecoverStatus.RECOVER_SMS_BY_SEND == sourceType
				|| RecoverStatus.RECOVER_SMS_BY_DRAFTBOX == sourceType) {

			// For example RECOVER_SMS_BY_DRAFTBOX (4102) is written under the key ending in 4005,
			// so its status is read back through RECOVER_SMS_BY_FOLDER rather than its own number.
			userConfiger.putString(RECOVER_FLAG + RecoverStatus.RECOVER_SMS_BY_FOLDER,
					statusValue);

		} else if (RecoverStatus.RECOVER_CALLLOG_BY_FOLDER == sourceType
				|| RecoverStatus.RECOVER_CALLLOG_BY_ALL == sourceType
				|| RecoverStatus.RECOVER_CALLLOG_BY_RECEIVE == sourceType
				|| RecoverStatus.RECOVER_CALLLOG_BY_DIAL == sourceType
				|| RecoverStatus.RECOVER_CALLLOG_BY_MISS == sourceType
				|| RecoverStatus.RECOVER_CALLLOG_BY_TEMPORY == sourceType) {

			userConfiger.putString(
					RECOVER_FLAG + RecoverStatus.RECOVER_CALLLOG_BY_FOLDER,
					statusValue);
		} else {
			// Every other type gets its own key; contacts, 4400, gives
			// "RECOVER_SOURCE_STATUS-4400".
			userConfiger.putString(RECOVER_FLAG + sourceType, statusValue);

		}
	}

	public void setApkBackupMsg(String value){
	    userConfiger.putString("PHONEAPK_BACKUP", value);
	}

	/**
	 * This getter and the ones below return the stored text, or a localized default if the key was
	 * never written; the default is looked up on each call.
	 */
	public String getApkBackupMsg(){
	    String defaultStr = AndroidLocalization.getInstance(mContext)
			.getLanguage("sync_apk_backup_description");
	    return userConfiger.getString("PHONEAPK_BACKUP", defaultStr);
	}

	public void setApkRecoverMsg(String value){
	    userConfiger.putString("PHONEAPK_RECOVER", value);
	}

	public String getApkRecoverMsg(){
	    String defaultStr = AndroidLocalization.getInstance(mContext)
			.getLanguage("recover");
	    return userConfiger.getString("PHONEAPK_RECOVER", defaultStr);
	}

	public void setApkLastMsg(String value){
	    userConfiger.putString("PHONEAPK_LAST_MSG", value);
	}

	public String getApkLastMsg(){
	    String defaultStr = AndroidLocalization.getInstance(mContext)
			.getLanguage("sync_apk_backup_description");
	    return userConfiger.getString("PHONEAPK_LAST_MSG", defaultStr);
	}

   public void setSmsBackupMsg(String value){
	    userConfiger.putString("SMS_BACKUP", value);
	}

	public String getSmsBackupMsg(){
	    String defaultStr = AndroidLocalization.getInstance(mContext)
			.getLanguage("phone_sms_backup_description");
	    return userConfiger.getString("SMS_BACKUP", defaultStr);
	}

   public void setCalllogBackupMsg(String value){
	    userConfiger.putString("CALLLOG_BACKUP", value);
	}

	public String getCalllogBackupMsg(){
	    String defaultStr = AndroidLocalization.getInstance(mContext)
			.getLanguage("phone_calllog_backup_description");
	    return userConfiger.getString("CALLLOG_BACKUP", defaultStr);
	}

	/**
	 * Pattern used by getShowRecoverMsg: four-digit year, month, day, 24-hour clock hours and
	 * minutes, rendered in the device's default time zone.
	 */
	public static final String TIME_LOCAL_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Recover type numbers 1 to 10, with SMS and call log values interleaved; they are separate
	 * from the RecoverStatus source types used as preference keys.
	 */
	public final static int RECOVER_CALLLOG_TYPE_COMMON = 2;
	public final static int RECOVER_CALLLOG_TYPE_TEL = 7;
	public final static int RECOVER_CALLLOG_TYPE_TIME = 8;
	public final static int RECOVER_CALLLOG_TYPE_FOLDER = 9;

	public final static int RECOVER_SMS_TYPE_COMMON = 1;
	public final static int RECOVER_SMS_TYPE_CONTACTS = 3;
	public final static int RECOVER_SMS_TYPE_TEL = 4;
	public final static int RECOVER_SMS_TYPE_TIME = 5;
	public final static int RECOVER_SMS_TYPE_FOLDER = 6;

	public final static int RECOVER_SHORTMSG_TYPE_COMMON = 10;

}
