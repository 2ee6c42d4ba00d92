/*
 * Singleton helper that reads and resets sync settings kept as key/value rows in a "userconfig"
 * preferences store, queried through a DAO query builder. Keys take the form PREFIX-suffix, where
 * the suffix is usually a numeric source id that two mirrored mapping methods turn into a source
 * name and back. The store object is created lazily by whichever method first needs it. It also
 * resets a source's sync anchors and saves its serialized config. It finds the newest date in the
 * SMS and call-log providers, capped by tracker times that callers set beforehand.
 */
package com.zalrelor.android.dao.configration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.config.User;
import com.zalrelor.android.dao.config.UserDao;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfigureUtil {

    /**
     * Eager single instance handed out by getInstance, so the fields below are shared by every
     * caller.
     */
    private static final ConfigureUtil instance = new ConfigureUtil();

    private final String TAG = "ConfigureUtil";

    /**
     * Created on first use from that caller's Context; later calls reuse it and ignore the Context
     * they pass in.
     */
    private UserConfigurePreferences mUserConfigurePreferences;

    /**
     * Upper bounds for getSmsMaxDate and getCrecordMaxDate, in the providers' date units; 0 means
     * no bound. Set them before calling those methods.
     */
    private Long smsSyncTrackerTime = 0L;
    private Long crecordSyncTrackerTime = 0L;

    private static final Uri SMS_URI = Uri.parse("content://sms");

    public static final ConfigureUtil getInstance() {
        return instance;
    }

    public void setSmsSyncTrackerTim(long sms_sync_tracker_time) {
        this.smsSyncTrackerTime = sms_sync_tracker_time;
    }

    public Long getSmsSyncTrackerTim() {
        return this.smsSyncTrackerTime;
    }

    public void setCrecordSyncTrackerTim(long callLog_sync_tracker_time) {
        this.crecordSyncTrackerTime = callLog_sync_tracker_time;
    }

    public Long getCrecordSyncTrackerTim() {
        return this.crecordSyncTrackerTime;
    }

    /**
     * Collects a name for every key starting "SYNC_SOURCE_ENABLED-", whatever its value. The text
     * after the first dash is mapped by getSourceNameById, so "SYNC_SOURCE_ENABLED-32" yields
     * "sms", and an unmapped id adds "". A non-numeric suffix throws inside the loop; the catch
     * logs it and the names gathered so far are returned.
     */
    public ArrayList<String> getAllSyncSourceName(Context mContext) {
        ArrayList<String> mListSourceName = new ArrayList<String>();
        if (mUserConfigurePreferences == null) {
            mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
        }
        try {
            List<User> mList;
            mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.like("SYNC_SOURCE_ENABLED-%")).list();

            if (mList != null) {
                for (User item : mList) {
                    int mIndexId = item.get_key().indexOf("-");
                    if (-1 != mIndexId) {
                        mListSourceName.add(getSourceNameById(item.get_key().substring(mIndexId + 1, item.get_key().length())));
                    }
                }
            } else {
                return mListSourceName;
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        }
        return mListSourceName;
    }

    /**
     * Writes 0 over every "RECOVER_SOURCE_STATUS-" key unless the key text contains "32" or "64"
     * anywhere. The test is a substring match, so it spares the sms (32) and crecord (64) keys and
     * also any other key holding those digits.
     */
    public void resetRecoverTimeStamp(Context mContext) {
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }
            List<User> mList;
            mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.like("RECOVER_SOURCE_STATUS-%")).list();
            if (mList != null) {
                for (User item : mList) {
                    if (!item.get_key().contains("32") && !item.get_key().contains("64")) {
                        mUserConfigurePreferences.putLong(item.get_key(), 0);
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.error(TAG, "resetRecoverTimeStamp error :" + e.getMessage());
        }
    }

    /**
     * Returns true only after the cleared config has been stored. Returns false when the manager
     * knows no source of that name, or when serializing or storing throws.
     */
    public boolean resetSlowSync(Context mContext, String SourceName) {
        AppSyncSource tempAppSource = AndroidAppSyncSourceManager.getInstance(mContext).getSource(SourceName);

        if (mUserConfigurePreferences == null) {
            mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
        }

        if (tempAppSource != null) {
            // The anchor is cast to SyncMLAnchor, so a source with another anchor type throws
            // ClassCastException here, outside the try.
            SyncMLAnchor mSyncAnchor = (SyncMLAnchor) tempAppSource.getSyncSource()
                    .getConfig().getSyncAnchor();
            mSyncAnchor.setLast(0);
            mSyncAnchor.setNext(0);

            // These clear the app-level config, which is a separate object from the sync source's
            // config fetched below and is not serialized here.
            tempAppSource.getConfig().setSlowSyncStatus(0);
            tempAppSource.getConfig().setLastSyncTimestamp(0);

            int mSourceId = getSourceIdByName(SourceName);
            // The sync source's config, which holds the anchor just zeroed, is what gets
            // persisted, under "SOURCE_CONFIG" plus the numeric id, e.g. "SOURCE_CONFIG32" for
            // "sms"; a name with no mapping gives "SOURCE_CONFIG0".
            SourceConfig mConfig = tempAppSource.getSyncSource().getConfig();

            String configName = "SOURCE_CONFIG" + mSourceId;
            try {
                ByteArrayOutputStream bs = new ByteArrayOutputStream(512);
                DataOutputStream ds = new DataOutputStream(bs);

                mConfig.serialize(ds);

                // The serialized bytes are stored as Base64 text because the store keeps string
                // values.
                mUserConfigurePreferences.putString(configName, new String(Base64
                        .encode(bs.toByteArray())));

                ds.close(); 
                return true;
           } catch (Exception e) {
                Log.error(TAG, "Exception while resetSlowSync [" + mConfig.getName()
                        + "] ", e);
            }
        }
        return false;
    }

    /**
     * Blanks every "SYNC_SOURCE_TIMESTAMP-" value, sparing keys that contain "32" or "64" as in
     * resetRecoverTimeStamp; getLastSyncTime reads a blank value as 0.
     */
    public void resetSyncTimeStamp(Context mContext) {
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }
            List<User> mList;
            mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.like("SYNC_SOURCE_TIMESTAMP-%")).list();
            if (mList != null) {
                for (User item : mList) {
                    if (!item.get_key().contains("32") && !item.get_key().contains("64")) {
                        mUserConfigurePreferences.putString(item.get_key(), "");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        }
    }

    /**
     * Same suffix-to-name mapping as getAllSyncSourceName, but only for "SYNC_SOURCE_ACTIVE-" keys
     * whose value equals "TRUE".
     */
    public ArrayList<String> getRegisteSyncSourceName(Context mContext) {
        ArrayList<String> mListSourceName = new ArrayList<String>();
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }

            List<User> mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.like("SYNC_SOURCE_ACTIVE-%"), UserDao.Properties._value.eq("TRUE")).list();

            if (mList != null) {
                for (User item : mList) {
                    int mIndexId = item.get_key().indexOf("-");
                    if (-1 != mIndexId) {
                        mListSourceName.add(getSourceNameById(item.get_key().substring(mIndexId + 1, item.get_key().length())));
                    }
                }
            } else {
                return mListSourceName;
            }
        } catch (Exception e) {
            Log.error(TAG, "query error :" + e.getMessage());
        }
        return mListSourceName;
    }

    /**
     * Unlike getAllSyncSourceName, this adds the value filter, so only "SYNC_SOURCE_ENABLED-" rows
     * whose value equals "TRUE" produce names.
     */
    public ArrayList<String> getEnableSyncSourceName(Context mContext) {
        ArrayList<String> mListSourceName = new ArrayList<String>();
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }

            List<User> mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.like("SYNC_SOURCE_ENABLED-%"), UserDao.Properties._value.eq("TRUE")).list();

            if (mList != null) {
                for (User item : mList) {
                    int mIndexId = item.get_key().indexOf("-");
                    if (-1 != mIndexId) {
                        mListSourceName.add(getSourceNameById(item.get_key().substring(mIndexId + 1, item.get_key().length())));
                    }
                }
            } else {
                return mListSourceName;
            }
        } catch (Exception e) {
            Log.error(TAG, "getEnableSyncSourceName error :" + e.getMessage());
        }
        return mListSourceName;
    }

    /**
     * The key suffix is the given string used as is, with no name-to-id mapping. A missing row, a
     * failed query, a non-numeric value and a stored 0 all leave 0, and 0 triggers the fallback
     * below.
     */
    public long getLastSyncSuccessTime(Context mContext, String SourceName) {
        long lastSyncTime = 0;
        String mSyncKey = "";
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }

            List<User> mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.eq("LAST_SYNC_SUCCESS_TIME-" + SourceName)).list();
            if (mList == null || mList.size() == 0) {
                lastSyncTime = 0;
            } else {
                // Only the first matching row is read.
                mSyncKey = mList.get(0).get_value();
                lastSyncTime = Long.valueOf(mSyncKey);
            }
        } catch (Exception e) {
            lastSyncTime = 0;
            Log.error(TAG, "getLastSyncSuccessTime error :" + e.getMessage());
        }
        // fall back to the plain sync timestamp when no success time is stored
        if(lastSyncTime == 0  ){
        	// The fallback passes the same string, so it reads "SYNC_SOURCE_TIMESTAMP-" plus that
        	// string.
        	lastSyncTime = getLastSyncTime(mContext, SourceName);
        }
        return lastSyncTime;
    }
    
    /**
     * Reads the "SYNC_SOURCE_TIMESTAMP-" value for the given suffix. A missing row, a failed
     * query, a null value or an empty value all become "0".
     */
    public long getLastSyncTime(Context mContext, String SourceName) {
        long lastSyncTime = 0;
        String mSyncKey = "";
        try {
            if (mUserConfigurePreferences == null) {
                mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
            }

            List<User> mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.eq("SYNC_SOURCE_TIMESTAMP-" + SourceName)).list();
            if (mList == null || mList.size() == 0) {
                mSyncKey = "0";
            } else {
                mSyncKey = mList.get(0).get_value();
            }

        } catch (Exception e) {
            mSyncKey = "0";
            Log.error(TAG, "query error :" + e.getMessage());
        }

        if (mSyncKey == null || mSyncKey.equals("")) {
            mSyncKey = "0";
        }

        // The parse sits outside the try, so a non-numeric stored value throws
        // NumberFormatException to the caller.
        lastSyncTime = Long.parseLong(mSyncKey);
        return lastSyncTime;
    }

    /**
     * Returns the raw stored string for "SYNC_SOURCE_ENABLED-" plus the id, or "false" when no row
     * exists or the query throws. getSourceDes turns it into a boolean.
     */
    public String getSyncLockStaus(Context mContext, String SourceId) {

        if (mUserConfigurePreferences == null) {
            mUserConfigurePreferences = new UserConfigurePreferences(mContext, "userconfig");
        }
        try {

            List<User> mList = mUserConfigurePreferences.getUserDao().queryBuilder().where(UserDao.Properties._key.eq("SYNC_SOURCE_ENABLED-" + SourceId)).list();

            if (mList != null && mList.size() != 0) {
                return mList.get(0).get_value();
            }

        } catch (Exception e) {

            Log.error(TAG, "getSyncLockStaus error :" + e.getMessage());
        }

        return "false";
    }

    /**
     * Integer.parseInt throws NumberFormatException for non-numeric input, and callers inside a
     * try catch it. A numeric id that has no mapping is logged and returns "". The pairs must stay
     * in step with getSourceIdByName so lookups round-trip.
     */
    public String getSourceNameById(String mSourceId) {
        String mSourceName = "";
        int mId = Integer.parseInt(mSourceId);
        if (mId == 3) {
            mSourceName = "cardcontact";
        } else if (mId == 8) {
            mSourceName = "cgroup";
        } else if (mId == 1) {
            mSourceName = "contacts";
        } else if (mId == 2) {
            mSourceName = "calendar";
        } else if (mId == 12) {
            mSourceName = "bookmark";
        } else if (mId == 10) {
            mSourceName = "note";
        } else if (mId == 65) {
            mSourceName = "config";
        } else if (mId == 32) {
            mSourceName = "sms";
        } else if (mId == 20) {
            mSourceName = "phrase";
        } else if (mId == 64) {
            mSourceName = "crecord";
        } else if (mId == 5) {
            mSourceName = "cloudcontact";
        }else if (mId == 16) {
            mSourceName = "photo";
        }else if (mId == 48) {
            mSourceName = "audio";
        }else {
            Log.error(TAG, "getSourceNameById not find id: " + mSourceId);
        }
        return mSourceName;
    }

    /**
     * Null, empty or unknown names return 0, which no mapped source uses, so keys built from it
     * end in "-0".
     */
    public int getSourceIdByName(String sourceName) {
        int mSourceId = 0;
        if (!TextUtils.isEmpty(sourceName)) {
            if (sourceName.equals("cardcontact")) {
                mSourceId = 3;
            } else if (sourceName.equals("cgroup")) {

                mSourceId = 8;
            } else if (sourceName.equals("contacts")) {
                mSourceId = 1;
            } else if (sourceName.equals("calendar")) {
                mSourceId = 2;
            } else if (sourceName.equals("bookmark")) {
                mSourceId = 12;
            } else if (sourceName.equals("note")) {
                mSourceId = 10;
            } else if (sourceName.equals("config")) {
                mSourceId = 65;
            } else if (sourceName.equals("sms")) {
                mSourceId = 32;
            } else if (sourceName.equals("phrase")) {
                mSourceId = 20;
            } else if (sourceName.equals("crecord")) {
                mSourceId = 64;
            } else if (sourceName.equals("photo")) {
                mSourceId = 16;
            } else if (sourceName.equals("cloudcontact")) {
                mSourceId = 5;
            }else if (sourceName.equals("audio")) {
                mSourceId = 48;
            } else {
                Log.error(TAG, "getSourceIdByName not find id: " + sourceName);
            }
        }

        return mSourceId;
    }

    /**
     * Both lookups turn the name into its numeric id first, so "sms" reads
     * "SYNC_SOURCE_TIMESTAMP-32" and "SYNC_SOURCE_ENABLED-32".
     */
    public SyncSourceSnapshot getSourceDes(Context mContext, String SourceName) {

        SyncSourceSnapshot mSyncSource = new SyncSourceSnapshot();

        long mLastSyncTime = getLastSyncTime(mContext, (getSourceIdByName(SourceName) + ""));

        String mLockStatus = getSyncLockStaus(mContext, (getSourceIdByName(SourceName) + ""));

        mSyncSource.setLastSyncTime(mLastSyncTime);
        // Boolean.parseBoolean gives true for "true" in any letter case, so a stored "TRUE"
        // counts; anything else, including the "false" default, gives false.
        mSyncSource.setAutoSyncEnable(Boolean.parseBoolean(mLockStatus));

        return mSyncSource;
    }

    
    /**
     * Only "sms" and "crecord", compared ignoring case, query a provider; any other name returns
     * 0, and so does an empty or null one.
     */
    public long getSyncSourceLastMaxTime(Context mContext, String name) {
    	long syncDate = 0L;
    	if(TextUtils.isEmpty(name)) {
    		return syncDate;
    	}
    	if(name.equalsIgnoreCase("sms")) {
    		syncDate = getSmsMaxDate(mContext);
    	}else if (name.equalsIgnoreCase("crecord")) {
    		syncDate = getCrecordMaxDate(mContext);
		}
    	
    	return syncDate;
    }
    
    /**
     * Returns the date of the newest SMS row at or below the tracker time. If the query finds
     * nothing or throws, it returns the tracker value itself, or 0 when unset. Example: tracker
     * 1000 with rows dated 900 and 950 gives 950; with no rows at or below 1000 it gives 1000.
     */
    public long getSmsMaxDate(Context mContext) {
    	long syncDate = 0L;
    	Cursor cursor = null;
    	syncDate = getSmsSyncTrackerTim();
    	StringBuffer args = new StringBuffer();
    	// limit to messages not newer than the tracker time, when one is set
    	if(syncDate > 0) {
    		// DbUtil.isHasIteminfo picks the selection. One limits rows through a subquery on an
    		// itemInfo table, with message_type 1, 2 or 3 and card_type 0. The other filters the
    		// type column to 1, 2 or 3. Both apply the date cap.
    		if (DbUtil.isHasIteminfo(mContext)) {
    			args.append("date").append(" <= ").append(syncDate);
    			args.append(" and ").append("itemInfoid").append(" in ( select ")
    			.append("_id").append(
                        " from  itemInfo where  ( message_type = 1 " +
                                "or message_type = 2 or message_type = 3) and card_type = 0")
                .append(")");
			}else {
				args.append(" (type = 1 or type = 2 or type = 3 )");
				args.append(" and ").append("date").append(" <= ").append(syncDate);
			}
    	}
    	// With no tracker set, the selection string stays empty, the query covers all rows, and
    	// the newest date overall is returned.
    	try {
    		cursor = mContext.getContentResolver().query(SMS_URI, null, args.toString(),
    				null, "date" + " DESC ");
    		if (cursor != null && cursor.moveToFirst()) {
    			syncDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
    		}
    	} catch (Exception e) {
    		Log.error(TAG, "getSmsMaxDate data error", e);
    	}finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
    	return syncDate;
    }
    
    /**
     * Same approach for the call log: caps CallLog.Calls.DATE at the call-record tracker when that
     * is positive, and sorts newest first. It returns the first row's date, or the tracker value
     * when there is no row or the query fails.
     */
    public long getCrecordMaxDate(Context mContext) {
    	long syncDate = 0L;
    	Cursor cursor = null;
    	syncDate = getCrecordSyncTrackerTim();
    	StringBuffer args = new StringBuffer();
    	if(syncDate > 0) {
			args.append(CallLog.Calls.DATE).append(" <= ").append(syncDate);
    	}
    	try {
    		cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
    				args.toString(),null, CallLog.Calls.DATE + " DESC ");
    		if (cursor != null && cursor.moveToFirst()) {
    			syncDate = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
    		}
    	} catch (Exception e) {
    		Log.error(TAG, "getCrecordMaxDate data error", e);
    	}finally {
    		if(cursor != null) {
    			// The cursor is closed in finally, so it is released on success and after a logged
    			// exception alike.
    			cursor.close();
    		}
    	}
    	return syncDate;
    }
}
