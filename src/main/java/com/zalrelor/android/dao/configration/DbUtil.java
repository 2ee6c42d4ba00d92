/*
 * Probes system content providers (memo, SMS, phrase, calendar, contacts, call log, media) to
 * learn whether optional columns or URIs exist on this device, and builds a contact-account SQL
 * selection fragment from the Contacts settings table. Most probes use one of two patterns: scan a
 * full query's column names for a given name, or request that name as the projection and treat a
 * normal return as success and an exception as absence. getContactAccountSelection draws its
 * accounts from getFirstContactAccount or getContactAccountExPhone, and getFirstContactAccount in
 * turn falls back on isExtendContactFlag. Every method is static, opens and closes its own cursor,
 * and shares only the constant fields.
 */
package com.zalrelor.android.dao.configration;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;

import java.util.ArrayList;

/**
 * 数据库操作工具类
 *
 */
public class DbUtil {

    /**
     * Log tag used by every error and info message in this class.
     */
    private static final String TAG = "DbUtil";

    /**
     * Eagerly created singleton; the class keeps no instance state, so callers can use it or the
     * static methods interchangeably.
     */
    private static final DbUtil instance = new DbUtil();

    /**
     * Queried by isHasSmsReceiveDate and isHasIteminfo with a single-column projection.
     */
    private static final Uri CONTENT_SMS_URI = Uri.parse("content://sms");

    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";

    /**
     * Built from AUTHORITY; CONTENT_NOTE_URI below spells out the same authority literally, so
     * changing AUTHORITY alone does not move the note URI.
     */
    public static final Uri CONTENT_MEMO_URI = Uri.parse("content://" + AUTHORITY + "/note_group");

    public static final Uri CONTENT_NOTE_URI = Uri.parse("content://com.zenlalio.android.memo.provider/note");

    private static final Uri CONTENT_PHRASE_URI = Uri.parse("content://mms-sms/phrase");

    /**
     * Exact exception message that isExistPhrase treats as proof the phrase provider exists.
     */
    private static final String TAG_FACK_PHRASE = "Unrecognized URI:content://com.zenlalio.providers.fack.mms-sms/phrase";

    private static final Uri CUSTOMDAY_URI = Uri.parse("content://com.android.calendar/customdayreminder");

    /**
     * Call statistics table probed by isHasCallsPrivate.
     */
    private static final Uri CALLSSAT_URI = Uri.parse("content://call_log/callsstat");
    
	public static final DbUtil getInstance() {
		return instance;
	}

    /**
     * Queries the whole note_group table and scans its column names for securityflag. Column names
     * come from the cursor rather than from rows, so the check works on an empty table; a null
     * cursor or any exception yields false.
     */
    public static boolean isHasSecurityInMemo(Context context) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String whereByAtt = "securityflag";
            cursor = context.getContentResolver().query(CONTENT_MEMO_URI, null, null, null, null);
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (whereByAtt.equals(names[i])) {
                        result = true;
                        break;
                    }
                }
            }
            // Returning inside try still runs finally, so the cursor is closed on every path.
            return result;
        } catch (Exception e) {
            Log.error(TAG, "isHasSecurityInMemo error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Same column-name scan as isHasSecurityInMemo, looking for location in the note table.
     */
    public static boolean isHasLocationInMemo(Context context) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String whereByAtt = "location";
            cursor = context.getContentResolver().query(CONTENT_NOTE_URI, null, null, null, null);
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (whereByAtt.equals(names[i])) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.error(TAG, "isHasLocationInMemo error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * A non-null cursor means the phrase URI resolved. A null cursor gives false, as does any
     * exception except the one whose message equals TAG_FACK_PHRASE, which gives true.
     */
    public static boolean isExistPhrase(Context context) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(CONTENT_PHRASE_URI, null, null, null, null);
            result = (cursor != null);
        } catch(Exception e) {
            if(e != null && TAG_FACK_PHRASE.equals(e.getMessage())) result = true;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Column-name scan for lastModified over the URI returned by getEventsUri; a null cursor or an
     * exception yields false.
     */
    public static boolean isHasLastModified(Context context) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String whereByAtt = "lastModified";
            cursor = context.getContentResolver().query(getEventsUri(), null, null, null, null);
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (whereByAtt.equals(names[i])) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.error(TAG, "isHasLastModified error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Column-name scan for miniature in the note table, same pattern as isHasLocationInMemo.
     */
    public static boolean isMemoType(Context context) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String whereByAtt = "miniature";
            cursor = context.getContentResolver().query(CONTENT_NOTE_URI, null, null, null, null);
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (whereByAtt.equals(names[i])) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.error(TAG, "isMemoType error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Projection probe: asks RawContactsEntity for the secret column and returns true whenever the
     * query call returns without throwing, even if the cursor is null, so an absent column is
     * detected only through the provider's exception.
     */
    public static boolean isExtendContactFlag(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "secret";
            cursor = context.getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "isExtendContactFlag error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns a clause ending in " AND " so the caller can append its own condition; on the
     * early-return paths the buffer is empty and the caller's condition stands alone. Example
     * (non-branch path, one account a/x): ((account_name='a' AND account_type='x') OR
     * account_name='' OR account_name is null) AND .
     */
    public static StringBuffer getContactAccountSelection(Context context) {
        StringBuffer selection = new StringBuffer();
        // DeviceInfoUtil's check selects the single-account form built from
        // getFirstContactAccount; other devices list every account from getContactAccountExPhone.
        if(DeviceInfoUtil.isYulongPhone()) {
            Account mContactAccount = getFirstContactAccount(context);
            // A missing account, or one of type com.selrelia.coolwind, yields an empty selection so
            // the caller's own condition stands alone.
            if(mContactAccount == null || mContactAccount.type.equalsIgnoreCase("com.selrelia.coolwind")) {
                Log.error(TAG, "getContactAccountSelection getFirstContactAccount accounts is empty!");
                return selection;
            }
            selection.append("(");
            selection.append("(");
            // Single quotes are doubled for SQL string literals, so a name O'Neil becomes
            // 'O''Neil'.
            selection.append(RawContacts.ACCOUNT_NAME).append("=").append("'").append(mContactAccount.name.replace("'", "''")).append("'");
            selection.append(" AND ");
            selection.append(RawContacts.ACCOUNT_TYPE).append("=").append("'").append(mContactAccount.type.replace("'", "''")).append("'");
            selection.append(")");
            selection.append(" OR ");
            // Rows with an empty or null account name are always included in addition to the named
            // account.
            selection.append(RawContacts.ACCOUNT_NAME).append("=").append("''");
            selection.append(" OR ");
            selection.append(RawContacts.ACCOUNT_NAME).append(" is null");
            selection.append(")");
            selection.append(" AND ");
        } else {
            ArrayList<Account> accounts = getContactAccountExPhone(context);
            if(accounts == null || accounts.size() <= 0) {
                Log.error(TAG, "getContactAccountSelection getContactAccountExPhone accounts is empty!");
                return selection;
            }
            selection.append("(");
            for(Account account : accounts) {
                selection.append("(");
                selection.append(RawContacts.ACCOUNT_NAME).append("=").append("'").append(account.name.replace("'", "''")).append("'");
                selection.append(" AND ");
                selection.append(RawContacts.ACCOUNT_TYPE).append("=").append("'").append(account.type.replace("'", "''")).append("'");
                selection.append(")");
                selection.append(" OR ");
            }
            selection.append(RawContacts.ACCOUNT_NAME).append("=").append("''");
            selection.append(" OR ");
            selection.append(RawContacts.ACCOUNT_NAME).append(" is null");
            // Substring match on the lowercased model, so any model containing mi or hm also
            // admits three fixed account types regardless of account name.
            if(Build.MODEL.toLowerCase().contains("mi") || Build.MODEL.toLowerCase().contains("hm")) {
                selection.append(" OR ");
                selection.append(RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.xiaomi").append("'");
                selection.append(" OR ");
                selection.append(RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.android.contacts.default").append("'");
                selection.append(" OR ");
                selection.append(RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.selrelia.coolwind").append("'");
            }
            selection.append(")");
            selection.append(" AND ");
        }
        return selection;
    }

    /**
     * Collects contact accounts from Contacts settings rows. Rows with an empty name or type
     * are skipped. An exception stops the scan, and the accounts gathered so far are still
     * returned.
     */
    public static ArrayList<Account> getContactAccountExPhone(Context context) {
        Cursor c = null;
        String[] projection = new String[]{RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE};
        ArrayList<Account> accounts = new ArrayList<Account>();
        try {
            c = context.getContentResolver().query(ContactsContract.Settings.CONTENT_URI, projection,
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
                        String type = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
                        Log.info(TAG, "name: " + name + " type: " + type);
                        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
                            // continue in a do-while jumps to the moveToNext() condition, so an
                            // incomplete row is skipped and the scan goes on rather than ending.
                            continue;
                        }
                        // Rows with an empty name or type were skipped above, so the SIM, weibo and
                        // USIM filters apply to every row that reaches here.
                        if(!TextUtils.isEmpty(name)) {
                            String nameTmp = name.toLowerCase();
                            String typeTmp = type.toLowerCase();
                            // Examples: name phone.sim or type vnd.sim is dropped, and name USIM1
                            // lowercases to usim1 and is dropped; plain names like usim2 pass the
                            // third check.
                            if(nameTmp.contains(".sim") || typeTmp.contains("sim")) continue;
                            if(nameTmp.contains(".weibo") || typeTmp.contains("weibo")) continue;
                            if(nameTmp.contains(".usim") || nameTmp.equals("usim0") || nameTmp.equals("usim1")) continue;
                        }
                        accounts.add(new Account(name, type));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accounts;
    }

    /**
     * Returns the first settings row that has a name and a type, or null when none does.
     */
    public static Account getFirstContactAccount(Context context) {
        Cursor c = null;
        String[] projection = new String[]{RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE};
        Account account = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Settings.CONTENT_URI, projection,
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
                        String type = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
                        // Only rows with both a name and a type are accepted, so the first such
                        // row ends the scan through break.
                        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
                            continue;
                        }
                        account = new Account(name, type);
                        break;
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Because the loop only builds accounts with a non-empty name and type, this fallback in
        // practice fires when no row qualified; it then returns the local-contacts account only if
        // isExtendContactFlag succeeds, otherwise null.
        if((account == null || (account != null && (TextUtils.isEmpty(account.name)
                && TextUtils.isEmpty(account.type)))) && isExtendContactFlag(context)) {
            account = new Account("local-contacts", "com.miraro.contacts");
        }

        // A matched account of the card type, compared case-insensitively, is replaced by the same
        // local-contacts account used above.
        if(account != null && account.type.equalsIgnoreCase("com.miraro.card.contacts")) {
            account = new Account("local-contacts", "com.miraro.contacts");
            return account;
        }
        return account;
    }

    /**
     * Deletes every Contacts settings row whose account type is com.selrelia.coolwind. Failures are
     * logged and swallowed.
     */
    public static void clearContactAccout(Context context) {
        Uri uri = ContactsContract.Settings.CONTENT_URI;
        StringBuilder selection = new StringBuilder();
        try {
            selection.append(ContactsContract.Settings.ACCOUNT_TYPE)
                    .append("=").append("'").append("com.selrelia.coolwind").append("'");
            // The number of deleted rows returned by delete is ignored.
            context.getContentResolver().delete(uri, selection.toString(), null);
        } catch (Exception e) {
            Log.error(TAG, "clearContactAccout error");
        }
    }

    /**
     * Projection probe for isLunarDate on the custom-day reminder table: true whenever the query
     * returns without throwing.
     */
    public static boolean isHasisLunarDate(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "isLunarDate";
            cursor = context.getContentResolver().query(CUSTOMDAY_URI,
                    new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "isHasisLunarDate error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Projection probe for folderid against the URI from getBookmarkUri, returning true whenever
     * the query returns without throwing.
     */
    public static boolean isExtendFOLDERID(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "folderid";
            cursor = context.getContentResolver().query(getBookmarkUri(), new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "isExtendFOLDERID error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Unlike the projection probes, this needs a cursor with at least one row, so an existing
     * contact_id column on an empty table still yields false.
     */
    public static boolean hasContactsColumn(Context context) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String whereByAtt = "contact_id";
            // From API 14 the event_entities URI is queried; older versions query
            // CalendarContract.Events.
            if (Build.VERSION.SDK_INT >= 14) {
                cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/event_entities"), new String[] {whereByAtt}, null, null, null);
            } else {
                cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[] {whereByAtt}, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Projection probe for receive_date on SMS; true whenever the query returns without throwing.
     */
    public static boolean isHasSmsReceiveDate(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "receive_date";
            cursor = context.getContentResolver().query(CONTENT_SMS_URI,
                    new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "query receive_date error is:");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Projection probe for iteminfoId on SMS, same pattern as isHasSmsReceiveDate.
     */
    public static boolean isHasIteminfo(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "iteminfoId";
            cursor = context.getContentResolver().query(CONTENT_SMS_URI,
                    new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "query sms iteminfoid error: ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Projection probe for CallsStat_id on the call log, true whenever the query returns without
     * throwing.
     */
    public static boolean isHasCallsStatId(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "CallsStat_id";
            String where = "1 = 1 ";
            // " limit 1" is appended to the sort order so a provider that passes it into SQL
            // returns at most one row; the "1 = 1 " where clause matches every row.
            String sortOrder = CallLog.Calls._ID + " limit 1";
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {whereByAtt}, where, null, sortOrder);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "query calllog moduletype error:");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Same single-row probe as isHasCallsStatId, asking the callsstat table for isprivate.
     */
    public static boolean isHasCallsPrivate(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "isprivate";
            String where = "1 = 1 ";
            String sortOrder = CallLog.Calls._ID + " limit 1";
            cursor = context.getContentResolver().query(CALLSSAT_URI,
                    new String[] {whereByAtt}, where, null, sortOrder);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "query callsstat moduletype isprivate:");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Projection probe for isprivate_model on external audio media; true whenever the query
     * returns without throwing.
     */
    public static boolean isHasPrivateInAudio(Context context) {
        Cursor cursor = null;
        try {
            String whereByAtt = "isprivate_model";
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {whereByAtt}, null, null, null);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "query  isHasPrivateInAudio error: ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * PackageManager throws when the package is not installed; the exception is caught,
     * packageInfo stays null and the result is false.
     */
    public static boolean isInstalledPackage(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            Log.error(TAG, "isInstalledPackage error");
        }
        return (packageInfo != null);
    }

    private static Uri getBookmarkUri() {
        return null;
    }

    private static Uri getEventsUri() {
        return null;
    }
}
