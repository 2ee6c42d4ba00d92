/*
 * Reads and rewrites per-source sync settings stored as key/value rows in the user configuration
 * provider. Each key is a prefix, a hyphen and a numeric source id, such as
 * SYNC_SOURCE_ENABLED-32. The list methods select rows by key prefix, cut out the id after the
 * first hyphen and turn it into a name with getSourceNameById; getSourceIdByName maps a name back
 * to an id, so the two tables must stay in step. Timestamp lookups fill descriptors, the reset
 * methods zero or blank stored values through UserConfigurePreferences, and two helpers read the
 * newest date from the system SMS and call log providers.
 */
package com.zalrelor.android.sync.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.sync.casi.SyncSourceDescriptor;
import com.zalrelor.android.sync.provider.preferences.Columns;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.gallavio.android.App;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SourceConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Apart from constant fields the class holds no state, so the shared instance and any newly
 * constructed one behave alike. Every query method opens and closes its own cursor.
 */
public class ConfigureUtil {

    /**
     * Shared instance returned by getInstance; the public constructor still allows separate
     * instances.
     */
    private static final ConfigureUtil instance = new ConfigureUtil();
    /**
     * TAG and Tag hold the same text; the query methods log with TAG and resetSlowSync logs with
     * Tag.
     */
    private final String TAG = "ConfigureUtil";
	private static final String Tag = "ConfigureUtil";
    public ConfigureUtil() {
    }

    public static final ConfigureUtil getInstance() {
        return instance;
    }

    /**
     * Returns a name for every key that starts with SYNC_SOURCE_ENABLED, whatever its value, so
     * disabled sources and id 65 (config) are included. An id that getSourceNameById does not list
     * adds an empty string. A non-numeric id makes parseInt throw; the catch below logs it and
     * returns only the names gathered before that row.
     */
    public ArrayList<String> getAllSyncSourceName(Context ctx) {
        ArrayList<String> sourceNameArrayList = new ArrayList<String>();

        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_ENABLED%'");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    // Only the first hyphen counts, so SYNC_SOURCE_ENABLED-32 yields the id 32.
                    // Keys with no hyphen are skipped.
                    int pos = mKey.indexOf("-");
                    if (-1 != pos) {
                        String sourceId = mKey.substring(pos + 1,
                                mKey.length());
                        String sourceName = getSourceNameById(sourceId);
                        sourceNameArrayList.add(sourceName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failed query or row is logged and not rethrown, so the caller gets whatever was
            // collected, possibly an empty list.
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceNameArrayList;
    }

    /**
     * Same selection as getAllSyncSourceName, but builds descriptors holding the numeric id, name
     * and last sync time, and leaves out id 65. Each row triggers one more provider query through
     * getLastSyncTime, so the cost grows with the number of sources.
     */
    public ArrayList<SyncSourceDescriptor> getAllSyncSourceDc(Context ctx) {
        ArrayList<SyncSourceDescriptor> list = new ArrayList<SyncSourceDescriptor>();

        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_ENABLED%'");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    int pos = mKey.indexOf("-");
                    if (-1 != pos) {
                        String sourceId = mKey.substring(pos + 1,
                                mKey.length());
                        // skip the config source
                        if (!sourceId
                                .equals("65")) {
                            SyncSourceDescriptor ssd = new SyncSourceDescriptor();
                            String sourceName = getSourceNameById(sourceId);
                            // parseInt here and in getSourceNameById throws on a non-numeric id.
                            // The catch below then ends the loop and returns the descriptors built
                            // so far.
                            ssd.setSourceId(Integer.parseInt(sourceId));
                            ssd.setSourceName(sourceName);
                            ssd.setLastSyncTime(getLastSyncTime(ctx,
                                    sourceId));
                            list.add(ssd);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Writes the long 0 under every RECOVER_SOURCE_STATUS- key except those whose text contains 32
     * or 64 anywhere. So RECOVER_SOURCE_STATUS-1 becomes 0 while RECOVER_SOURCE_STATUS-32 keeps
     * its value.
     */
    public void resetRecoverTimeStamp(Context ctx) {
        StringBuffer where = new StringBuffer();
        where.append("_key like 'RECOVER_SOURCE_STATUS-%'");

        UserConfigurePreferences mConfigurePreferences = new UserConfigurePreferences(
                ctx, "userconfig");
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    // sms and call record keys are left untouched
                    if (mKey.contains("32") || mKey.contains("64")) {

                    } else {
                        // The key is written back exactly as it was read, so only keys that
                        // already exist are overwritten and no new keys appear.
                        mConfigurePreferences.putLong(mKey, 0);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Forces the named source back to a full sync. It zeroes the SyncML last and next anchors, the
     * slow-sync status and the last sync timestamp, then serializes the sync source's SourceConfig
     * and saves it under SOURCE_CONFIG followed by the numeric id. It returns false when no source
     * is registered under the name or when saving throws, and true once the string is written.
     */
    public boolean resetSlowSync(Context ctx, String sourceName) {

		AppSyncSource ss = App.getInstance().getAppInitializer(ctx)
				.getAppSyncSourceManager().getSource(sourceName);

		UserConfigurePreferences mConfigurePreferences = new UserConfigurePreferences(
				ctx, "userconfig");
		String CONF_KEY_SOURCE_CONFIG = "SOURCE_CONFIG";
		boolean flag = false;
		if (ss != null) {
			// The cast and the resets before the try are not inside it. A null sync source, config
			// or anchor, or an anchor of another type, therefore throws out of this method instead
			// of returning false.
			SyncMLAnchor sa = (SyncMLAnchor) ss.getSyncSource().getConfig()
					.getSyncAnchor();
			sa.setLast(0);
			sa.setNext(0);
			ss.getConfig().setSlowSyncStatus(0);
			ss.getConfig().setLastSyncTimestamp(0);

			// An unknown name maps to 0, so the state would be saved under SOURCE_CONFIG0.
			int id = getSourceIdByName(sourceName);

			SourceConfig conf = ss.getSyncSource().getConfig();
			try {
				// Save the current status in the preferences
				String key = CONF_KEY_SOURCE_CONFIG + id;
				// 512 is only the starting capacity; the buffer grows if the serialized config is
				// larger.
				ByteArrayOutputStream buff = new ByteArrayOutputStream(512);
				DataOutputStream temp = new DataOutputStream(buff);
				// conf comes from the same ss.getSyncSource().getConfig() chain used for the
				// anchor reset above, so it is serialized after the zeroing.
				conf.serialize(temp);

				// Stored as Base64, as the dao ConfigureUtil stores this key, so every byte survives.
				mConfigurePreferences.putString(key, new String(Base64
						.encode(buff.toByteArray())));
				// DataOutputStream does not buffer, so toByteArray above already held every byte
				// written by serialize before this close.
				temp.close();
				flag = true;
			} catch (Exception e) {
				Log.error(Tag,
						"Exception while resetSlowSync [" + conf.getName()
								+ "] ", e);
				flag = false;
			}

		}

		return flag;
	}

    /**
     * Blanks every SYNC_SOURCE_TIMESTAMP- value, with the same substring exception for keys
     * containing 32 or 64. getLastSyncTime later reads a blank value as 0.
     */
    public void resetSyncTimeStamp(Context ctx) {
        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_TIMESTAMP-%'");

        UserConfigurePreferences mConfigurePreferences = new UserConfigurePreferences(
                ctx, "userconfig");
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    // sms and call record keys are left untouched
                    if (mKey.contains("32") || mKey.contains("64")) {

                    } else {
                        mConfigurePreferences.putString(mKey, "");
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Names the sources whose SYNC_SOURCE_ACTIVE key holds TRUE, as the SQL compares it. Unlike
     * the descriptor methods, this does not filter out id 65, so it can return config.
     */
    public ArrayList<String> getRegisteSyncSourceName(Context ctx) {
        ArrayList<String> sourceNameArrayList = new ArrayList<String>();

        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_ACTIVE%' and _value = 'TRUE'");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver()
                    .query(
                            Columns.UserConfigColumns.CONTENT_URI,
                            new String[] {
                                    "_key",
                                    "_value"
                            }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    int pos = mKey.indexOf("-");
                    if (-1 != pos) {
                        String sourceId = mKey.substring(pos + 1,
                                mKey.length());
                        String sourceName = getSourceNameById(sourceId);
                        sourceNameArrayList.add(sourceName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceNameArrayList;
    }

    /**
     * Same as getAllSyncSourceName, but only rows whose value is TRUE pass, so only enabled
     * sources are named.
     */
    public ArrayList<String> getEnableSyncSourceName(Context ctx) {
        ArrayList<String> sourceNameArrayList = new ArrayList<String>();

        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_ENABLED%' and _value = 'TRUE'");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver()
                    .query(
                            Columns.UserConfigColumns.CONTENT_URI,
                            new String[] {
                                    "_key",
                                    "_value"
                            }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    int pos = mKey.indexOf("-");
                    if (-1 != pos) {
                        String sourceId = mKey.substring(pos + 1,
                                mKey.length());
                        String sourceName = getSourceNameById(sourceId);
                        sourceNameArrayList.add(sourceName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceNameArrayList;
    }

    /**
     * Enabled-only counterpart of getAllSyncSourceDc. Rows must hold TRUE, id 65 is dropped, and
     * each descriptor costs one extra timestamp query.
     */
    public ArrayList<SyncSourceDescriptor> getEnableSyncSourceDc(Context ctx) {
        ArrayList<SyncSourceDescriptor> list = new ArrayList<SyncSourceDescriptor>();

        StringBuffer where = new StringBuffer();
        where.append("_key like 'SYNC_SOURCE_ENABLED%' and _value = 'TRUE'");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver()
                    .query(
                            Columns.UserConfigColumns.CONTENT_URI,
                            new String[] {
                                    "_key",
                                    "_value"
                            }, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mKey = cursor.getString(cursor
                            .getColumnIndex("_key"));
                    int pos = mKey.indexOf("-");
                    if (-1 != pos) {
                        String sourceId = mKey.substring(pos + 1,
                                mKey.length());
                        // skip the config source
                        if (!sourceId
                                .equals("65")) {
                            SyncSourceDescriptor ssd = new SyncSourceDescriptor();
                            String sourceName = getSourceNameById(sourceId);
                            ssd.setSourceId(Integer.parseInt(sourceId));
                            ssd.setSourceName(sourceName);
                            ssd.setLastSyncTime(getLastSyncTime(ctx,
                                    sourceId));
                            list.add(ssd);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reads LAST_SYNC_SUCCESS_TIME-id as a long. A missing row, a stored 0 or a failed query all
     * leave 0, and then SYNC_SOURCE_TIMESTAMP-id is used. For example, with no success row and a
     * timestamp of 1500, the result is 1500.
     */
    public long getLastSyncSuccessTime(Context ctx, String id) {
        long syncTime = 0;
        StringBuffer where = new StringBuffer();
        where.append("_key = ?");

        Cursor cursor = null;
        try {
            // The key goes in as a selection argument, so the id is matched literally rather than
            // being spliced into the SQL as in the LIKE queries.
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), new String[] {
                            "LAST_SYNC_SUCCESS_TIME-" + id
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                syncTime = cursor.getLong(cursor
                        .getColumnIndex("_value"));
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // fall back to the last sync time when no success time is stored
        if (syncTime == 0) {
            syncTime = getLastSyncTime(ctx, id);
        }

        return syncTime;
    }

    /**
     * Reads SYNC_SOURCE_TIMESTAMP-id as text and parses it. No row, a null value or an empty
     * string all give 0, which matches the blank value that resetSyncTimeStamp writes.
     */
    public long getLastSyncTime(Context ctx, String id) {
        String syncTime = "0";
        StringBuffer where = new StringBuffer();
        where.append("_key = ?");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), new String[] {
                            "SYNC_SOURCE_TIMESTAMP-" + id
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                syncTime = cursor.getString(cursor
                        .getColumnIndex("_value"));
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (syncTime == null || syncTime.equals("")) {
            syncTime = "0";
        }

        // This parse sits outside the try, so a stored value that is not a decimal long throws
        // NumberFormatException to the caller.
        return Long.parseLong(syncTime);
    }

    /**
     * Returns the raw value of SYNC_SOURCE_ENABLED-id. When there is no row or the query fails, it
     * returns the string false; a row with a null value returns null.
     */
    public String getSyncLockStaus(Context ctx, String id) {
        String lock = "false";
        StringBuffer where = new StringBuffer();
        where.append("_key = ?");

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    Columns.UserConfigColumns.CONTENT_URI,
                    new String[] {
                            "_key", "_value"
                    }, where.toString(), new String[] {
                            "SYNC_SOURCE_ENABLED-" + id
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                lock = cursor.getString(cursor
                        .getColumnIndex("_value"));
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lock;
    }

    /**
     * Maps a numeric id string to its source name and returns an empty string for any id not
     * listed. Integer.parseInt throws NumberFormatException on null, empty or non-numeric input,
     * so the list methods that call it depend on their catch blocks.
     */
    public String getSourceNameById(String id) {
        String sourceName = "";
        // Each case needs a mirror in getSourceIdByName, such as 32 to sms here and sms to 32
        // there. Otherwise a round trip between the two loses the source.
        switch (Integer.parseInt(id)) {

        case 1:
            sourceName = "contacts";
            break;
        case 32:
            sourceName = "sms";
            break;
        case 10:
            sourceName = "note";
            break;
        case 2:
            sourceName = "calendar";
            break;
        case 12:
            sourceName = "bookmark";
            break;
        case 8:
            sourceName = "cgroup";
            break;
        case 64:
            sourceName = "crecord";
            break;
        case 5:
            sourceName = "cloudcontact";
            break;
        case 16:
            sourceName = "photo";
            break;
        case 3:
            sourceName = "cardcontact";
            break;
        case 65:
            sourceName = "config";
            break;
        case 20:
            sourceName = "phrase";
            break;
        default:
            break;
        }

        return sourceName;
    }

    /**
     * Matching is case-sensitive, so Sms gives 0, as do null, empty and unknown names. 0 is not a
     * listed id, so getSourceNameById turns it back into an empty string.
     */
    public int getSourceIdByName(String name) {
        int sourceId = 0;
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("cardcontact")) {
                sourceId = 3;
            } else if (name.equals("cgroup")) {
                sourceId = 8;
            } else if (name.equals("contacts")) {
                sourceId = 1;
            } else if (name.equals("calendar")) {
                sourceId = 2;
            } else if (name.equals("bookmark")) {
                sourceId = 12;
            } else if (name.equals("note")) {
                sourceId = 10;
            } else if (name.equals("config")) {
                sourceId = 65;
            } else if (name.equals("sms")) {
                sourceId = 32;
            } else if (name.equals("phrase")) {
                sourceId = 20;
            } else if (name.equals("crecord")) {
                sourceId = 64;
            } else if (name.equals("photo")) {
                sourceId = 16;
            } else if (name.equals("cloudcontact")) {
                sourceId = 5;
            }
        }

        return sourceId;
    }

    /**
     * Fills only the last sync time and the auto-sync flag. The flag is SYNC_SOURCE_ENABLED-id
     * parsed with Boolean.parseBoolean, which ignores case, so a stored TRUE becomes true and null
     * or any other text becomes false. An unknown name queries the keys for id 0.
     */
    public SyncSourceDescriptor getSourceDes(Context ctx, String sourceName) {
        SyncSourceDescriptor sourceDes = new SyncSourceDescriptor();
        long lastSyncMillis = getLastSyncTime(ctx, getSourceIdByName(sourceName) + "");
        String temp = getSyncLockStaus(ctx, getSourceIdByName(sourceName) + "");
        sourceDes.setLastSyncTime(lastSyncMillis);
        sourceDes.setAutoSyncEnable(Boolean.parseBoolean(temp));

        return sourceDes;
    }

    /**
     * Root of the system SMS provider, read by getSmsMaxDate.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * Picks the newest message or call date for sms or crecord, comparing the name without regard
     * to case. Any other name, or an empty one, returns 0.
     */
    public long getSyncSourceLastMaxTime(Context context, String src) {
        long ret = 0;
        if (!TextUtils.isEmpty(src)) {
            if (src.equalsIgnoreCase("sms")) {
                ret = getSmsMaxDate(context);
            } else if (src.equalsIgnoreCase("crecord")) {
                ret = getCrecordMaxDate(context);
            }
        }
        return ret;
    }

    /**
     * Sorting by date in descending order puts the newest row first, so only the first row's date
     * is read. An empty store, a null cursor, a missing date column or an exception such as a
     * denied READ_SMS permission all yield 0.
     */
    public long getSmsMaxDate(Context ctx) {
        long date = 0;
        Cursor smsCur = null;
        try {
            smsCur = ctx.getContentResolver().query(SMS_URI, null, null,
                    null, "date DESC ");
            if (smsCur != null && smsCur.moveToFirst()) {
                date = smsCur.getLong(smsCur.getColumnIndexOrThrow("date"));
            }
        } catch (Exception e) {
            Log.error(TAG, "getSmsMaxDate data error", e);
        } finally {
            if (smsCur != null) {
                smsCur.close();
            }
        }
        return date;
    }

    /**
     * Does the same newest-first read against the call log provider. No calls, a null cursor or
     * any exception, for instance a missing permission to read the call log, gives 0.
     */
    public long getCrecordMaxDate(Context ctx) {
        long date = 0;
        Cursor crecordCur = null;
        try {
            crecordCur = ctx.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, null, null,
                    "date DESC ");
            if (crecordCur != null && crecordCur.moveToFirst()) {
                date = crecordCur.getLong(crecordCur
                        .getColumnIndexOrThrow("date"));
            }
        } catch (Exception e) {
            Log.error(TAG, "getCrecordMaxDate data error", e);
        } finally {
            if (crecordCur != null) {
                crecordCur.close();
            }
        }
        return date;
    }

}
