/*
 * Keeps the anti-theft guard settings (mode, three guard numbers, SMS text, secure id, status) in
 * shared static fields and moves them to and from one semicolon-separated record. readGuardInfo
 * fills the statics from the system parameter when the system interface is supported, else from
 * the preference. Each write method changes one or more statics and then calls doSaveGuardAll,
 * which rebuilds the whole record from every static through saveGuardInfoNew. Because a save
 * writes all fields, readGuardInfo should run before a single-field write, or that write stores
 * the defaults the other statics still hold. The query methods only inspect the statics in memory.
 */
package com.zenlalio.android.antitheft.deamon.relative;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.ResourceJarUtil;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the guard settings as static fields and stores them as one record
 * "mode;num1;num2;num3;content;secureId;status", either through the system parameter GUARD or the
 * "zalrelor_gurad" preference. A field holding ';' would shift every later field when the record
 * is read back.
 */
public class GuardBusiness {
    /** relative information beigin **/
    public static final String PACKAGE_NAME = "com.zenlalio.android.guard";
    /**
     * Key names for values exchanged with other components; nothing in this class reads them.
     */
    public static final String KEY_DEFAULT_TEL = "defaultTel";
    public static final String KEY_CALLER = "caller";
    public static String SELECT_SINGLE_CONTACT = "com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS";
    /** relative information end **/

    /** constant variable begin **/
    public static final String MODE_GUARD_OFF = "0";
    /**
     * The only mode value that saveGuardInfoNew reports as open in its broadcast extra;
     * isGuardOpen is looser and treats any value other than "0" or "" as open.
     */
    public static final String MODE_ANTI_THEFT = "1";

    /**
     * Eleven is also the length of the number tail that isPhoneNumberValidate checks against the
     * mobile pattern.
     */
    public static final int GUARD_NUM_LEN = 11;
    public static final int GUARD_SMS_LEN = 70;

    /**
     * Request codes and dialog ids shared with callers; this class only declares them.
     */
    public static final int REQUEST_CONTACT_ONE = 1;
    public static final int REQUEST_CONTACT_TWO = 2;
    public static final int REQUEST_CONTACT_THREE = 3;
    public static final int REQUEST_OPEN_WITHOUT_SECURITY_PASSWORD = 4;
    public static final int REQUEST_CLOSE_WITH_SECURITY_PASSWORD = 5;
    public static final int REQUEST_UNKNOWN = 6;
    public static final int REQUEST_OPEN_WITH_SECURITY_PASSWORD = 7;
    public static final int REQUEST_CHECK_SMS_WITH_SECURITY_PASSWORD = 8;
    public static final int REQUEST_CHECK_PHONE_WITH_SECURITY_PASSWORD = 9;
    public static final int REQUEST_INIT_VIEWS = 10;

    public static final int DIALOG_ID_MSG_BODY = 1;
    public static final int DIALOG_ID_CONTACTS = 2;
    public static final int DIALOG_ID_CONTENT_NULL = 3;
    public static final int DIALOG_ID_PHONE_NUM_NULL = 4;
    public static final int DIALOG_ID_NUM_VALID = 5;
    public static final int DIALOG_ID_NO_SMS = 6;
    public static final int DIALOG_ID_NO_PHONES = 7;
    public static final int DIALOG_ID_EXIT_GUARD_TIPS = 8;
    /** constant variable end **/

    public static final String VALUE_AGAINST_GUARD = "againstguard";
    /**
     * Name of the system parameter that holds the record when the system interface is supported.
     */
    public static final String KEY_AGAINST_GUARD = "GUARD";
    private static final String TAG = "GuardBusiness";
    public String securtyIntent = "yulong.intent.action.SECURITY_MANAGER_ENTRY";

    /**
     * Character codes of '0' and '9'; isPhoneNumberValidate uses them to test that a number starts
     * with a digit.
     */
    public static final int NUMBER_0X30 = 0x30;
    public static final int NUMBER_0X39 = 0x39;
    public static final String SEMICONLON = ";";

    /**
     * Broadcast sent alongside ACTION_SAVE_GUARD_INFO_DONE after a confirmed flash write.
     */
    private static final String SEND_CHANGE_SWITCH_ACTION = "com.zenlalio.android.guard.action.changeswitch";

    /* the guard switch state */
    public static String mGuardMode = MODE_GUARD_OFF;
    /* the 1st guard number */
    public static String mGuardNum1 = "";
    /* the 2nd guard number */
    public static String mGuardNum2 = "";
    /* the 3rd guard number */
    public static String mGuardNum3 = "";
    /* the guard sms content */
    public static String mGuardContent = "";
    /* the secure card id */
    public static String mSecureId = "";
    /* the guard status */
    public static String mGuardStatus = "";

    /* flag to indicate if security password checked successfully */
    public static boolean mSecPasswordChecked;

    // occurrence count accumulated by countStr
    private static int counter = 0;

    /**
     * Single entry point used by every setter, so all writes go through saveGuardInfoNew.
     */
    public static void doSaveGuardAll(Context mContext) {
        saveGuardInfoNew(mContext);
        Log.i(TAG, "Save Guard all Info");
    }

    // clear guard mode, contacts and sms content
    public static void clearGuardInfo(Context context) {
        Log.i(TAG, "ClearGuardInfo...");

        // Secure id and status are not cleared here, so they survive in the record that is saved
        // next.
        mGuardMode = "0";
        mGuardNum1 = "";
        mGuardNum2 = "";
        mGuardNum3 = "";
        mGuardContent = "";
        saveGuardInfoNew(context);
    }

    /**
     * Adds to the shared counter rather than a local count, so the caller must set counter to 0
     * first, as readGuardInfo does. Each match increments it and recurses on the text after that
     * match; for "0;a;b;c;d" and ";" the count is 4.
     */
    public static int countStr(String strFirst, String strSecond) {
        if (strFirst.indexOf(strSecond) == -1) {
            return counter;
        } else if (strFirst.indexOf(strSecond) != -1) {
            counter++;
            countStr(strFirst.substring(strFirst.indexOf(strSecond) + strSecond.length()), strSecond);
            return counter;
        }
        return counter;
    }

    public static void readGuardInfo(Context context) {
        int index = 0;
        String guardInfo = null;
        String contactOne = "";
        String contactTwo = "";
        String contactThree = "";

        boolean isFlashSupported;
        // The same support check decides where readGuardInfo reads from and where the default
        // record below is written.
        isFlashSupported = FileUtil.isSupportSystemInterface();
        if (isFlashSupported) {
            guardInfo = SystemInterfaceReflection.getYLParam(KEY_AGAINST_GUARD);
            if (TextUtils.isEmpty(guardInfo)) {
                // An empty system parameter falls back to the preference, which is where
                // saveGuardInfoNew puts the record after a failed flash write.
                guardInfo = FindphoneClassProxyUtil.getSharedStringPrefValue(context, "zalrelor_gurad");
            }
        } else {
            guardInfo = FindphoneClassProxyUtil.getSharedStringPrefValue(context, "zalrelor_gurad");
        }

        // No stored record leaves every static unchanged.
        if (guardInfo != null && !"".equals(guardInfo)) {
        } else {
            Log.i(TAG, "GuardBusiness -> Anti-theft guard info is null");
            return;
        }
        index = guardInfo.indexOf(SEMICONLON);
        // No separator, or an empty mode field, makes the record unusable; a default of mode "0"
        // followed by six separators (seven empty-ish fields) is stored instead and the statics
        // are not touched.
        if (index <= 0) {
            guardInfo = "" + MODE_GUARD_OFF + SEMICONLON + SEMICONLON + SEMICONLON + SEMICONLON + SEMICONLON
                    + SEMICONLON;
            if (isFlashSupported) {
                SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, guardInfo);
            } else {
                FindphoneClassProxyUtil.setSharedStringPrefValue(context, "zalrelor_gurad", guardInfo);
            }
            return;
        }
        counter = 0;
        String SemiconlonNum = "" + ";";
        // Counts separators so that records with only five fields can be padded to the seven-field
        // layout.
        int numNum = countStr(guardInfo, SemiconlonNum);
        // older records lack the secure id and status fields
        if (((numNum) == 4)) {
            // With four separators, two more are appended so that secure id and status parse as
            // empty; "1;a;b;c;d" becomes "1;a;b;c;d;;".
            guardInfo = guardInfo + SEMICONLON + SEMICONLON;
        }

        // The stored mode field is the text before the first separator.
        mGuardMode = guardInfo.substring(0, index);

        // Each step below drops the parsed field and its separator, then finds the next separator
        // in what remains.
        guardInfo = guardInfo.substring(index + 1);

        index = guardInfo.indexOf(SEMICONLON);
        // An empty field gives index 0, so the static keeps its previous value instead of becoming
        // "". Example: "1;13812345678;;;hi;id;on" sets number one to 13812345678, leaves numbers
        // two and three as they were, content "hi", secure id "id", status "on".
        if (index > 0) {
            contactOne = guardInfo.substring(0, index);
            mGuardNum1 = contactOne;
        }

        guardInfo = guardInfo.substring(index + 1);
        index = guardInfo.indexOf(SEMICONLON);
        if (index > 0) {
            contactTwo = guardInfo.substring(0, index);
            mGuardNum2 = contactTwo;
        }

        guardInfo = guardInfo.substring(index + 1);
        index = guardInfo.indexOf(SEMICONLON);
        if (index > 0) {
            contactThree = guardInfo.substring(0, index);
            mGuardNum3 = contactThree;
        }

        guardInfo = guardInfo.substring(index + 1);
        index = guardInfo.indexOf(SEMICONLON);
        if (index > 0) {
            String content = guardInfo.substring(0, index);
            mGuardContent = content;
        }

        guardInfo = guardInfo.substring(index + 1);
        index = guardInfo.indexOf(SEMICONLON);
        // Unlike the fields above, an empty secure id field is explicitly stored as "".
        if (index > 0) {
            mSecureId = guardInfo.substring(0, index);
        } else
            mSecureId = "";

        guardInfo = guardInfo.substring(index + 1);
        // Everything after the sixth separator, including any further separators, becomes the
        // status.
        mGuardStatus = guardInfo;
    }

    public static void setGuardStatusParam(Context context, String guardMode, String guardNum1, String guardNum2,
            String guardNum3, String secureId, String guardStatus) {
        mGuardMode = guardMode;
        mGuardNum1 = guardNum1;
        mGuardNum2 = guardNum2;
        mGuardNum3 = guardNum3;
        mSecureId = secureId;
        // The SMS text is not taken from a parameter; it is reset to the string resource looked up
        // by name through ResourceJarUtil, replacing any custom content.
        mGuardContent = context.getResources().getString(
                ResourceJarUtil.getIdByName(context, "string", "security_find_phone_relative_guard_sms"));
        mGuardStatus = guardStatus;
        doSaveGuardAll(context);
    }

    /* write secure card id information to flash */
    public static void setSecureIdParam(Context context, String mode, String num1, String num2, String num3,
            String secure) {
        // Same as setGuardStatusParam except that the status static is kept as it is.
        mGuardMode = mode;
        mGuardNum1 = num1;
        mGuardNum2 = num2;
        mGuardNum3 = num3;
        mSecureId = secure;
        mGuardContent = context.getResources().getString(
                ResourceJarUtil.getIdByName(context, "string", "security_find_phone_relative_guard_sms"));
        doSaveGuardAll(context);
    }

    /* write guard mode information to flash */
    public static void writeGuardMode(String mode, Context context) {
        mGuardMode = mode;
        doSaveGuardAll(context);
    }

    /* write guard contacts information to flash */
    public static void writeGuardContact(String contact0, String contact1, String contact2, Context context) {
        mGuardNum1 = contact0;
        mGuardNum2 = contact1;
        mGuardNum3 = contact2;
        doSaveGuardAll(context);
    }

    /* write guard sms content to flash */
    public static void writeGuardContent(String content, Context context) {
        mGuardContent = content;
        doSaveGuardAll(context);
    }

    /* write secure card id information to flash */
    public static void writeSecureId(String secure, Context context) {
        mSecureId = secure;
        // Writing a secure id also resets the SMS text to the resource string.
        mGuardContent = context.getResources().getString(
                ResourceJarUtil.getIdByName(context, "string", "security_find_phone_relative_guard_sms"));
        doSaveGuardAll(context);
    }

    /* remove secure card id information */
    public static void removeSecureId(Context context) {
        mSecureId = "";
        doSaveGuardAll(context);
    }

    /* write guard status into guard information */
    public static void writeGuardStatus(String guardStatus, Context context) {
        mGuardStatus = guardStatus;
        doSaveGuardAll(context);
    }

    /* remove guard status */
    public static void removeGuardStatus(Context context) {
        mGuardStatus = "";
        doSaveGuardAll(context);
    }

    /** return whether anti-theft guard is open */
    public static boolean isGuardOpen() {
        // Any mode other than "0" or "" counts as open, e.g. "1".
        return !mGuardMode.equals("0") && !mGuardMode.equals("");
    }

    /** return whether anti-theft guard settings is OK */
    public static boolean hasGuardSettings() {
        // if anti-theft guard is closed, means settings is OK
        if (!isGuardOpen())
            return true;

        // anti-theft guard is opened, return according to settings
        return hasSmsContent() && hasPhoneNumbers();
    }

    /** return whether have guard sms content */
    public static boolean hasSmsContent() {
        // Only the in-memory text is checked; readGuardInfo leaves it unchanged when the stored
        // field is empty.
        return (mGuardContent != null && !mGuardContent.equals(""));
    }

    /** return whether have 1 phone number at least */
    public static boolean hasPhoneNumbers() {
        Log.i(TAG, "1:" + mGuardNum1 + "    2:" + mGuardNum2 + "     3:" + mGuardNum3);
        // The concatenation is empty only when all three numbers are empty strings, so one
        // non-empty number is enough.
        return (mGuardNum1 != null || mGuardNum2 != null || mGuardNum3 != null)
                && !(mGuardNum1 + mGuardNum2 + mGuardNum3).equals("");
    }

    /** return whether phone number is validate */
    public static boolean isPhoneNumberValidate(String num) {
        boolean isValidate = false;
        // Null or empty numbers fail at once; otherwise the first character must be '+' or a
        // digit.
        if ((num == null) || (num.length() <= 0)) {
            isValidate = false;
        } else if ((num.charAt(0) == '+') || ((num.charAt(0) >= NUMBER_0X30) && (num.charAt(0) <= NUMBER_0X39))) {
            isValidate = true;
        } else {
            isValidate = false;
        }
        if (isValidate) {
            isValidate = false;
            // Only the last 11 characters are tested, so a country prefix is allowed:
            // "+8613812345678" ends in "13812345678", which matches. Numbers shorter than 11
            // characters fail.
            if (num.length() >= 11) {
                String num_real = num.substring(num.length() - 11, num.length());
                isValidate = isMobileNumber(num_real);
            }
            return isValidate;
        }
        return isValidate;

    }

    private static boolean isMobileNumber(String phoneNum) {
        // On an 11-character input, matches() needs a leading 1, exactly one digit from 3 to 8,
        // then nine digits; "12345678901" fails on the 2.
        Pattern p = Pattern.compile("^[1][3-8]+\\d{9}");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    public static boolean hasDuplicateNumbers() {
        // A pair counts as duplicate only when equal and not blank, so two empty slots are not
        // reported.
        boolean is12Same = mGuardNum1.equals(mGuardNum2) && !mGuardNum1.trim().equals("");
        boolean is23Same = mGuardNum2.equals(mGuardNum3) && !mGuardNum2.trim().equals("");
        boolean is13Same = mGuardNum3.equals(mGuardNum1) && !mGuardNum3.trim().equals("");
        return is12Same || is23Same || is13Same;
    }

    public static void saveGuardInfoNew(Context context) {
        boolean isFlashSupported;
        isFlashSupported = FileUtil.isSupportSystemInterface();
        Log.i(TAG, "isSupportSystemInterface = " + isFlashSupported);
        String guardInfo;

        if (isFlashSupported) {
            // The existing record is read only to learn whether it already had a mode field; its
            // other fields are replaced.
            guardInfo = SystemInterfaceReflection.getYLParam(KEY_AGAINST_GUARD);
        } else
            guardInfo = FindphoneClassProxyUtil.getSharedStringPrefValue(context, "zalrelor_gurad");
        // Even with flash support, an empty system parameter falls back to the preference copy.
        if (guardInfo == null || TextUtils.isEmpty(guardInfo))
            guardInfo = FindphoneClassProxyUtil.getSharedStringPrefValue(context, "zalrelor_gurad");

        if (guardInfo == null) {
            guardInfo = "";
        }
        int index = guardInfo.indexOf(SEMICONLON);

        String guardModeFlag = "";
        // guardModeFlag stays "" when there was no earlier record or its mode field was empty;
        // that suppresses the broadcasts below.
        if (index > 0) {
            guardModeFlag = guardInfo.substring(0, index);
        }

        // Rebuilds all seven fields in fixed order, mode;num1;num2;num3;content;secureId;status,
        // with every separator always present, so readGuardInfo finds six separators.
        String newGuardInfo = mGuardMode + SEMICONLON;
        // mGuardNum1, contact one
        if (!"".equals(mGuardNum1)) {
            newGuardInfo += mGuardNum1;
        }
        newGuardInfo += SEMICONLON;
        // mGuardNum2, contact two
        if (!"".equals(mGuardNum2)) {
            newGuardInfo += mGuardNum2;
        }
        newGuardInfo += SEMICONLON;
        // mGuardNum3, contact three
        if (!"".equals(mGuardNum3)) {
            newGuardInfo += mGuardNum3;
        }
        newGuardInfo += SEMICONLON;
        if (!"".equals(mGuardContent)) {
            newGuardInfo += mGuardContent;
        }
        newGuardInfo += SEMICONLON;
        // mSecureId, secure id
        if (!"".equals(mSecureId)) {
            newGuardInfo += mSecureId;
        }
        newGuardInfo += SEMICONLON;
        if (!"".equals(mGuardStatus)) {
            newGuardInfo += mGuardStatus;
        }

        if (isFlashSupported) {
            boolean isSetYLparamSuccess = SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, newGuardInfo);

            String result = "";
            // The value is read back right after the write to confirm that the flash really holds
            // the new record.
            result = SystemInterfaceReflection.getYLParam(KEY_AGAINST_GUARD);
            Log.i(TAG, "GuardActivity -> saveGuardInfo: " + result + "isSetYLparamSuccess =" + isSetYLparamSuccess);
            // A read-back that does not match exactly counts as a failed flash write. The record
            // then goes to the preference and the system parameter is cleared, so readGuardInfo,
            // which uses the preference when the system parameter is empty, reads it.
            if (result == null || !result.equals(newGuardInfo)) {
                Log.i(TAG, "Save guard info into flsh  failed , so set into the pref");
                FindphoneClassProxyUtil.setSharedStringPrefValue(context, "zalrelor_gurad", newGuardInfo);
                SystemInterfaceReflection.setYLParam(KEY_AGAINST_GUARD, "");
            } else {
                // Broadcasts only when a record with a mode field existed before this save; the
                // extra is true only when the mode is "1".
                if (!"".equals(guardModeFlag)) {
                    Intent i = new Intent("com.zenlalio.android.guard.ACTION_SAVE_GUARD_INFO_DONE");
                    i.putExtra("is_guard_open", MODE_ANTI_THEFT.equals(mGuardMode));
                    context.sendBroadcast(i);
                    context.sendBroadcast(new Intent(SEND_CHANGE_SWITCH_ACTION));
                    Log.i(TAG, "sendBroadcast ACTION_SAVE_GUARD_INFO_DONE by saveGuardInfo.");
                }
            }
        } else {
            // The preference path writes without read-back and sends no broadcast.
            FindphoneClassProxyUtil.setSharedStringPrefValue(context, "zalrelor_gurad", newGuardInfo);
        }
    }
}
